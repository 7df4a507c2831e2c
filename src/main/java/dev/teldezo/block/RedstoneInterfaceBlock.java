package dev.teldezo.block;

import com.mojang.serialization.MapCodec;

import dev.teldezo.block.entity.RedstoneInterfaceBlockEntity;
import dev.teldezo.domain.smarthome.SmartHomeModel;
import dev.teldezo.network.LoadedControllerIndex;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.BaseEntityBlock;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.level.redstone.Orientation;
import net.minecraft.world.phys.BlockHitResult;

import org.jetbrains.annotations.Nullable;

/**
 * Bridges redstone into the fixture network: the block entity's mode decides whether the signal
 * raises an alarm, gates or dims the output, or switches a room or group. POWERED shows whether any
 * signal arrives.
 */
public final class RedstoneInterfaceBlock extends BaseEntityBlock {
    public static final MapCodec<RedstoneInterfaceBlock> CODEC = simpleCodec(RedstoneInterfaceBlock::new);
    public static final BooleanProperty POWERED = BlockStateProperties.POWERED;

    public RedstoneInterfaceBlock(final BlockBehaviour.Properties properties) {
        super(properties);
        registerDefaultState(stateDefinition.any().setValue(POWERED, false));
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
        return new RedstoneInterfaceBlockEntity(pos, state);
    }

    @Nullable
    @Override
    public BlockState getStateForPlacement(final BlockPlaceContext context) {
        return defaultBlockState().setValue(POWERED, context.getLevel().hasNeighborSignal(context.getClickedPos()));
    }

    @Override
    protected void neighborChanged(final BlockState state, final Level level, final BlockPos pos,
                                   final Block neighborBlock, final @Nullable Orientation orientation,
                                   final boolean movedByPiston) {
        super.neighborChanged(state, level, pos, neighborBlock, orientation, movedByPiston);
        if (level.isClientSide()) {
            return;
        }
        final boolean powered = level.hasNeighborSignal(pos);
        if (state.getValue(POWERED) != powered) {
            level.setBlock(pos, state.setValue(POWERED, powered), Block.UPDATE_CLIENTS);
        }
        // The strength can change without POWERED changing (7 to 8 for analog dimming), so every
        // neighbour change is passed on; the block entity marks itself dirty and asks for a rescan.
        if (level.getBlockEntity(pos) instanceof RedstoneInterfaceBlockEntity redstoneInterface) {
            redstoneInterface.inputChanged();
        }
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos,
                                               Player player, BlockHitResult hit) {
        if (level.isClientSide()) {
            return InteractionResult.SUCCESS;
        }
        if (!(level.getBlockEntity(pos) instanceof RedstoneInterfaceBlockEntity redstoneInterface)
                || !(player instanceof ServerPlayer serverPlayer)) {
            return InteractionResult.PASS;
        }
        // Position first, then the target name of at most MAX_NAME_LENGTH characters: the order
        // RedstoneInterfaceMenu reads them. A longer name from an edited save is cut, not refused.
        final String target = redstoneInterface.targetName();
        serverPlayer.openMenu(redstoneInterface, buffer -> {
            buffer.writeBlockPos(pos);
            buffer.writeUtf(target.length() > SmartHomeModel.MAX_NAME_LENGTH
                    ? target.substring(0, SmartHomeModel.MAX_NAME_LENGTH) : target, SmartHomeModel.MAX_NAME_LENGTH);
        });
        return InteractionResult.SUCCESS_SERVER;
    }

    @Override
    protected void affectNeighborsAfterRemoval(final BlockState state, final ServerLevel level,
                                               final BlockPos pos, final boolean movedByPiston) {
        super.affectNeighborsAfterRemoval(state, level, pos, movedByPiston);
        // A removed gate or dimmer stops applying once the controllers rescan.
        LoadedControllerIndex.requestScansNear(level, pos, 512);
    }

    @Override
    protected void createBlockStateDefinition(final StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(POWERED);
    }
}
