// Plain stand-in for Minecraft: a texture in an atlas; Baked is the resolved form quads carry.
package net.minecraft.client.resources.model.sprite;

import net.minecraft.client.renderer.texture.TextureAtlas;
import net.minecraft.resources.Identifier;

public record Material(Identifier atlasLocation, Identifier texture) {
    public Material(Identifier texture) {
        this(TextureAtlas.LOCATION_BLOCKS, texture);
    }

    public record Baked(Material material) {
    }
}
