// Plain stand-in for Minecraft: a model's texture slots ("base", "pixel", ...) resolved to materials.
package net.minecraft.client.resources.model.sprite;

import java.util.Map;

public record TextureSlots(Map<String, Material> slots) {
    public Material getMaterial(String slot) {
        return slots.get(slot);
    }
}
