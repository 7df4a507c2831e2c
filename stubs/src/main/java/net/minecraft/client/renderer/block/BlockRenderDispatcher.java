// Plain stand-in for Minecraft: the baked model of each block state (the host puts in the models it baked).
package net.minecraft.client.renderer.block;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.client.renderer.block.dispatch.BlockStateModel;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;

public class BlockRenderDispatcher {
    private final Map<Block, BlockStateModel> models = new HashMap<>();

    /** The model for the state's block, or null when the host baked none for it. */
    public BlockStateModel getBlockModel(BlockState state) {
        return models.get(state.getBlock());
    }

    public void hostPutModel(Block block, BlockStateModel model) {
        models.put(block, model);
    }
}
