// Plain stand-in for Minecraft: a block-state model variant (model id plus a simple rotation state).
package net.minecraft.client.renderer.block.dispatch;

import net.minecraft.resources.Identifier;

public record Variant(Identifier modelLocation, SimpleModelState modelState) {
    public Variant(Identifier modelLocation) {
        this(modelLocation, SimpleModelState.DEFAULT);
    }

    public enum SimpleModelState {
        DEFAULT;

        public ModelState asModelState() {
            return ModelState.IDENTITY;
        }
    }
}
