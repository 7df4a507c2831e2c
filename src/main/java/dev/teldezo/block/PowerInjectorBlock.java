/*
 * Runs the power injector as a block whose block entity holds the energy. When the block is
 * removed, the loaded controllers within 512 blocks are asked to rescan, so none of them keeps
 * counting it as supply.
 */
package dev.teldezo.block;

import com.mojang.serialization.MapCodec;

import dev.teldezo.block.entity.PowerInjectorBlockEntity;
import dev.teldezo.network.LoadedControllerIndex;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.BaseEntityBlock;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;

import org.jetbrains.annotations.Nullable;

/**
 * A network node that stores FE (through the energy capability) and feeds it to the controllers
 * whose scan reaches it.
 */
public final class PowerInjectorBlock extends BaseEntityBlock {
    /**
     * The block has no fields, so the constructor reference is enough for the codec.
     */
    public static final MapCodec<PowerInjectorBlock> CODEC = simpleCodec(PowerInjectorBlock::new);

    public PowerInjectorBlock(final BlockBehaviour.Properties properties) {
        super(properties);
    }

    @Override
    protected MapCodec<? extends BaseEntityBlock> codec() {
        return CODEC;
    }

    @Override
    protected RenderShape getRenderShape(final BlockState state) {
        return RenderShape.MODEL;
    }

    @Nullable
    @Override
    public BlockEntity newBlockEntity(final BlockPos pos, final BlockState state) {
        // Each injector gets its own block entity, and that entity holds the stored energy.
        return new PowerInjectorBlockEntity(pos, state);
    }

    @Override
    protected void affectNeighborsAfterRemoval(final BlockState state, final ServerLevel level,
                                               final BlockPos pos, final boolean movedByPiston) {
        // The parent's removal handling runs before the scan request.
        super.affectNeighborsAfterRemoval(state, level, pos, movedByPiston);
        // Controllers drop the removed injector from their supply on the next tick.
        LoadedControllerIndex.requestScansNear(level, pos, 512);
    }
}
