// Plain stand-in for Minecraft: what a model bakes against: other models and material lookup.
package net.minecraft.client.resources.model;

import net.minecraft.client.resources.model.sprite.Material;
import net.minecraft.client.resources.model.sprite.TextureSlots;
import net.minecraft.resources.Identifier;

public interface ModelBaker {
    ResolvedModel getModel(Identifier model);

    Materials materials();

    interface Materials {
        Material.Baked resolveSlot(TextureSlots slots, String slot, ResolvedModel model);
    }
}
