// Plain stand-in for Minecraft: what a block-entity renderer reads for one frame (the block entity, its state, light, partial tick).
package net.minecraft.client.renderer.blockentity;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

public class BlockEntityRenderState {
    public BlockEntity blockEntity;
    public BlockPos blockPos = BlockPos.ZERO;
    public BlockState blockState;
    public int lightCoords = 0xF000F0;
    public float partialTick;

    public void hostFill(BlockEntity blockEntity, float partialTick, int lightCoords) {
        this.blockEntity = blockEntity;
        this.blockPos = blockEntity.getBlockPos();
        this.blockState = blockEntity.getBlockState();
        this.partialTick = partialTick;
        this.lightCoords = lightCoords;
    }
}
