// Plain stand-in for NeoForge: standalone model wrapping one model file, baked by the client host into a block-state model part.
package net.neoforged.neoforge.client.model.standalone;

import net.minecraft.client.renderer.block.dispatch.BlockStateModelPart;
import net.minecraft.resources.Identifier;

public record SimpleUnbakedStandaloneModel<T>(Identifier location, String kind) implements UnbakedStandaloneModel<T> {
    public static SimpleUnbakedStandaloneModel<BlockStateModelPart> simpleModelWrapper(Identifier model) {
        return new SimpleUnbakedStandaloneModel<>(model, "block_state_model_part");
    }
}
