// Plain stand-in for Minecraft: a model with its parents resolved (its texture slots).
package net.minecraft.client.resources.model;

import net.minecraft.client.resources.model.sprite.TextureSlots;
import net.minecraft.resources.Identifier;

public interface ResolvedModel {
    Identifier debugName();

    TextureSlots getTopTextureSlots();
}
