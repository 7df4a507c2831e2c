/*
 * Base block for light fixtures backed by a FixtureBlockEntity. It validates and stores a logical
 * pixel count, renders through its block model, and uses a fixed inset cube outline. Its emitted
 * light level comes from the block entity at its position, falling back to 0 when that block
 * entity is absent.
 */
package dev.teldezo.block;

import com.mojang.serialization.MapCodec;

import dev.teldezo.block.entity.FixtureBlockEntity;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.BaseEntityBlock;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;

import org.jetbrains.annotations.Nullable;

public class FixtureBlock extends BaseEntityBlock {
    /**
     * Only block properties are serialized, so this codec rebuilds blocks with a pixel count of 1;
     * subclasses supply their own codec.
     */
    public static final MapCodec<FixtureBlock> CODEC = simpleCodec(properties -> new FixtureBlock(1, properties));

    private final int logicalPixels;

    public FixtureBlock(final int logicalPixels, final BlockBehaviour.Properties properties) {
        super(properties);
        // A count such as 0 or 17 throws in the constructor, so an invalid fixture can never be
        // built.
        if (logicalPixels < 1 || logicalPixels > 16) {
            throw new IllegalArgumentException("A fixture block must expose between 1 and 16 pixels");
        }
        this.logicalPixels = logicalPixels;
    }

    public int logicalPixels() {
        return logicalPixels;
    }

    @Override
    protected MapCodec<? extends BaseEntityBlock> codec() {
        return CODEC;
    }

    @Override
    protected RenderShape getRenderShape(final BlockState state) {
        return RenderShape.MODEL;
    }

    @Override
    public int getLightEmission(final BlockState state, final BlockGetter level, final BlockPos pos) {
        // Light is read per position from the block entity, so fixtures sharing one state can glow
        // at different levels; a missing or foreign block entity yields 0.
        return level.getBlockEntity(pos) instanceof FixtureBlockEntity fixture ? fixture.lightLevel() : 0;
    }

    @Override
    protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        // A cube inset by one pixel on every side, spanning 1 to 15 on each axis.
        return box(1, 1, 1, 15, 15, 15);
    }

    @Nullable
    @Override
    public BlockEntity newBlockEntity(final BlockPos pos, final BlockState state) {
        return new FixtureBlockEntity(pos, state);
    }

}
