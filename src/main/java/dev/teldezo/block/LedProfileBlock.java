/*
 * An 8-pixel mounted fixture that works as a channel for a surface strip. The FILLED and DIFFUSED
 * flags record whether a strip is inserted and which kind. Using a strip item on an empty profile
 * sets the flags, copies the diffused choice onto every surface face of the block entity, and
 * consumes the item outside creative mode. removeInsertedStrip reverses this, and breaking a
 * filled profile drops the strip. Each server-side change ends with a request to
 * LoadedControllerIndex for scans near the position, using a range argument of 512.
 */
package dev.teldezo.block;

import com.mojang.serialization.MapCodec;

import dev.teldezo.block.entity.FixtureBlockEntity;
import dev.teldezo.network.LoadedControllerIndex;
import dev.teldezo.registry.ModBlocks;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.BaseEntityBlock;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.phys.BlockHitResult;

public final class LedProfileBlock extends MountedFixtureBlock {
    public static final MapCodec<LedProfileBlock> CODEC = simpleCodec(LedProfileBlock::new);
    public static final BooleanProperty FILLED = BooleanProperty.create("filled");
    public static final BooleanProperty DIFFUSED = BooleanProperty.create("diffused");

    public LedProfileBlock(final BlockBehaviour.Properties properties) {
        super(8, properties);
        // Re-registers the parent defaults with both flags false, so a newly placed profile starts
        // empty.
        registerDefaultState(defaultBlockState().setValue(FILLED, false).setValue(DIFFUSED, false));
    }

    @Override
    protected MapCodec<? extends BaseEntityBlock> codec() {
        return CODEC;
    }

    @Override
    protected InteractionResult useItemOn(ItemStack stack, BlockState state, Level level,
                                          BlockPos pos, Player player, InteractionHand hand, BlockHitResult hit) {
        // Only an empty profile accepts a strip, and only the plain or diffused surface strip
        // qualifies; any other item falls through to the return below.
        if (!state.getValue(FILLED) && stack.getItem() instanceof BlockItem item
                && (item.getBlock() == ModBlocks.SURFACE_STRIP.get()
                || item.getBlock() == ModBlocks.DIFFUSED_SURFACE_STRIP.get())) {
            // State and inventory change only on the server; the client still reports success
            // below so the interaction is not passed on.
            if (!level.isClientSide()) {
                final boolean diffused = item.getBlock() == ModBlocks.DIFFUSED_SURFACE_STRIP.get();
                // The block stays the same, so the existing block entity is still present for the
                // diffused update that follows.
                level.setBlock(pos, state.setValue(FILLED, true).setValue(DIFFUSED, diffused), Block.UPDATE_ALL);
                if (level.getBlockEntity(pos) instanceof FixtureBlockEntity fixture) {
                    fixture.setAllSurfaceFacesDiffused(diffused);
                }
                if (!player.isCreative()) {
                    stack.shrink(1);
                }
                requestScan(level, pos);
            }
            return level.isClientSide() ? InteractionResult.SUCCESS : InteractionResult.SUCCESS_SERVER;
        }
        // Lets the game retry the interaction as an empty-hand use when no strip was inserted.
        return InteractionResult.TRY_WITH_EMPTY_HAND;
    }

    /**
     * Returns false with no changes for a non-profile block or an empty profile. The strip kind is
     * read from the incoming state before the flags are cleared, and the fixture is also switched
     * off.
     */
    public static boolean removeInsertedStrip(Level level, BlockPos pos, BlockState state, Player player) {
        if (!(state.getBlock() instanceof LedProfileBlock) || !state.getValue(FILLED)) return false;
        final Block strip = state.getValue(DIFFUSED)
                ? ModBlocks.DIFFUSED_SURFACE_STRIP.get() : ModBlocks.SURFACE_STRIP.get();
        level.setBlock(pos, state.setValue(FILLED, false).setValue(DIFFUSED, false), Block.UPDATE_ALL);
        // Creative players get no drop, matching the item being left unconsumed when they insert a
        // strip.
        if (!player.isCreative()) Block.popResource(level, pos, new ItemStack(strip));
        if (level.getBlockEntity(pos) instanceof FixtureBlockEntity fixture) {
            fixture.setAllSurfaceFacesDiffused(false);
            fixture.turnOff();
        }
        requestScan(level, pos);
        return true;
    }

    @Override
    protected void affectNeighborsAfterRemoval(BlockState state, ServerLevel level,
                                               BlockPos pos, boolean movedByPiston) {
        // Drops the inserted strip in addition to the block's own drops; the parent's neighbor
        // refresh still runs afterwards.
        if (state.getValue(FILLED)) {
            Block.popResource(level, pos, new ItemStack(state.getValue(DIFFUSED)
                    ? ModBlocks.DIFFUSED_SURFACE_STRIP.get()
                    : ModBlocks.SURFACE_STRIP.get()));
        }
        super.affectNeighborsAfterRemoval(state, level, pos, movedByPiston);
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        super.createBlockStateDefinition(builder);
        // Calls super first so the mounted placement properties stay registered, then adds the two
        // strip flags.
        builder.add(FILLED, DIFFUSED);
    }

    /**
     * Scans are requested only on a ServerLevel; on the client this does nothing.
     */
    private static void requestScan(Level level, BlockPos pos) {
        if (level instanceof ServerLevel serverLevel) {
            LoadedControllerIndex.requestScansNear(serverLevel, pos, 512);
        }
    }
}
