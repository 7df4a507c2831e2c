/*
 * Runs the rack as a block with a horizontal facing and a module count, and keeps the inventory in
 * a ControllerRackBlockEntity. Clicking with a controller block item puts one module in, and
 * sneaking with an empty main hand takes the last one out. Each change that succeeds, and the
 * rack's removal, makes LoadedControllerIndex ask the loaded controllers within 512 blocks to
 * rescan, so their pixel capacity follows the rack's contents. All of this work runs on the server
 * only. The client just reports success, so the hand swings.
 */
package dev.teldezo.block;

import com.mojang.serialization.MapCodec;

import dev.teldezo.block.entity.ControllerRackBlockEntity;
import dev.teldezo.network.LoadedControllerIndex;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.BaseEntityBlock;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Mirror;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.EnumProperty;
import net.minecraft.world.level.block.state.properties.IntegerProperty;
import net.minecraft.world.phys.BlockHitResult;

import org.jetbrains.annotations.Nullable;

/**
 * A server rack on the network. Each controller module slid into it adds that controller tier's
 * pixel capacity to the networks that reach it. MODULES mirrors the number of filled slots, so the
 * model can show them.
 */
public final class ControllerRackBlock extends BaseEntityBlock {
    /**
     * The block has no fields of its own, so the constructor reference alone rebuilds it from its
     * properties.
     */
    public static final MapCodec<ControllerRackBlock> CODEC = simpleCodec(ControllerRackBlock::new);
    public static final EnumProperty<Direction> FACING = BlockStateProperties.HORIZONTAL_FACING;
    /**
     * The range is 0 to SLOT_COUNT, so the value put into this property has to stay inside it,
     * because setValue throws for a value the property does not allow.
     */
    public static final IntegerProperty MODULES = IntegerProperty.create("modules", 0, ControllerRackBlockEntity.SLOT_COUNT);

    public ControllerRackBlock(final BlockBehaviour.Properties properties) {
        super(properties);
        // A new rack faces north and shows no modules until placement or the block entity sets
        // them.
        registerDefaultState(stateDefinition.any().setValue(FACING, Direction.NORTH).setValue(MODULES, 0));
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
        return new ControllerRackBlockEntity(pos, state);
    }

    @Nullable
    @Override
    public BlockState getStateForPlacement(final BlockPlaceContext context) {
        // The front faces the player who places it.
        return defaultBlockState().setValue(FACING, context.getHorizontalDirection().getOpposite());
    }

    @Override
    protected InteractionResult useItemOn(ItemStack stack, BlockState state, Level level,
                                          BlockPos pos, Player player, InteractionHand hand, BlockHitResult hit) {
        // Only a block item whose block is a ControllerBlock counts as a module. Any other stack
        // falls through to useWithoutItem, which does nothing unless the player is sneaking with
        // an empty main hand.
        if (!(stack.getItem() instanceof BlockItem item) || !(item.getBlock() instanceof ControllerBlock)) {
            return InteractionResult.TRY_WITH_EMPTY_HAND;
        }
        // The client reports success without touching the inventory. The server makes the change.
        if (level.isClientSide()) {
            return InteractionResult.SUCCESS;
        }
        // If the expected block entity is missing, the rack does nothing and hands the click on.
        if (!(level.getBlockEntity(pos) instanceof ControllerRackBlockEntity rack)) {
            return InteractionResult.PASS;
        }
        // In creative mode a copy goes in, so the held stack is not consumed. A full rack takes
        // nothing and the click falls through.
        if (!rack.insertController(player.isCreative() ? stack.copy() : stack)) {
            return InteractionResult.TRY_WITH_EMPTY_HAND;
        }
        // Controllers rescan only after a module has actually gone in.
        requestScan(level, pos);
        return InteractionResult.SUCCESS_SERVER;
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos,
                                               Player player, BlockHitResult hit) {
        // Sneaking with an empty hand pulls out the module inserted last and hands it back.
        if (!player.isSecondaryUseActive() || !player.getMainHandItem().isEmpty()) {
            // This check runs before the client check, so a plain click does nothing on either
            // side.
            return InteractionResult.PASS;
        }
        if (level.isClientSide()) {
            return InteractionResult.SUCCESS;
        }
        if (!(level.getBlockEntity(pos) instanceof ControllerRackBlockEntity rack)) {
            return InteractionResult.PASS;
        }
        final ItemStack removed = rack.removeLastController();
        // An empty stack means the rack had no module to give back, so nothing changed and no
        // rescan is asked for.
        if (removed.isEmpty()) {
            return InteractionResult.PASS;
        }
        // A full inventory gets the module dropped on the rack instead.
        if (!player.getInventory().add(removed)) {
            Block.popResource(level, pos, removed);
        }
        requestScan(level, pos);
        return InteractionResult.SUCCESS_SERVER;
    }

    @Override
    protected void affectNeighborsAfterRemoval(final BlockState state, final ServerLevel level,
                                               final BlockPos pos, final boolean movedByPiston) {
        // The parent's removal handling runs first, and only then is the rescan asked for.
        super.affectNeighborsAfterRemoval(state, level, pos, movedByPiston);
        // The modules were dropped by the block entity; networks lose their capacity now.
        LoadedControllerIndex.requestScansNear(level, pos, 512);
    }

    @Override
    protected BlockState rotate(final BlockState state, final Rotation rotation) {
        // Only the horizontal FACING turns. MODULES is kept as it was.
        return state.setValue(FACING, rotation.rotate(state.getValue(FACING)));
    }

    @Override
    protected BlockState mirror(final BlockState state, final Mirror mirror) {
        // A mirror becomes the rotation it implies for the current facing, so both go through the
        // same setValue.
        return rotate(state, mirror.getRotation(state.getValue(FACING)));
    }

    @Override
    protected void createBlockStateDefinition(final StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(FACING, MODULES);
    }

    /**
     * The Level parameter is narrowed to ServerLevel because requestScansNear takes a ServerLevel.
     * On the client nothing is asked for.
     */
    private static void requestScan(final Level level, final BlockPos pos) {
        if (level instanceof ServerLevel serverLevel) {
            LoadedControllerIndex.requestScansNear(serverLevel, pos, 512);
        }
    }
}
