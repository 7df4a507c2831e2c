package dev.teldezo.block;

import com.mojang.serialization.MapCodec;

import dev.teldezo.block.entity.ControllerBlockEntity;
import dev.teldezo.domain.network.ControllerMode;
import dev.teldezo.domain.network.ControllerTier;
import dev.teldezo.item.MappingWandItem;
import dev.teldezo.item.ProgramCardItem;
import dev.teldezo.item.RgbRemoteItem;
import dev.teldezo.registry.ModBlockEntities;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.BaseEntityBlock;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;

import org.jetbrains.annotations.Nullable;

/**
 * The head of a fixture network. Tier and mode are fixed per block; all seven controller blocks
 * share one block-entity type.
 */
public final class ControllerBlock extends BaseEntityBlock {
    /**
     * The codec always rebuilds a basic standard controller, because tier and mode are not part of
     * the codec.
     */
    public static final MapCodec<ControllerBlock> CODEC =
            simpleCodec(properties -> new ControllerBlock(ControllerTier.BASIC, ControllerMode.STANDARD, properties));

    private final ControllerTier tier;
    private final ControllerMode mode;

    public ControllerBlock(final ControllerTier tier, final ControllerMode mode, final BlockBehaviour.Properties properties) {
        super(properties);
        this.tier = tier;
        this.mode = mode;
    }

    public ControllerTier tier() {
        return tier;
    }

    public ControllerMode mode() {
        return mode;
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
        return new ControllerBlockEntity(pos, state);
    }

    /**
     * The server ticker is the only thing that runs ControllerBlockEntity.serverTick. The client
     * gets no ticker: it only shows what the server sends.
     */
    @Nullable
    @Override
    public <T extends BlockEntity> BlockEntityTicker<T> getTicker(final Level level, final BlockState state,
                                                                  final BlockEntityType<T> type) {
        if (level.isClientSide() || type != ModBlockEntities.CONTROLLER.get()) {
            return null;
        }
        return (tickLevel, pos, tickState, blockEntity) ->
                ControllerBlockEntity.serverTick(tickLevel, pos, tickState, (ControllerBlockEntity) blockEntity);
    }

    @Override
    protected InteractionResult useItemOn(ItemStack stack, BlockState state, Level level,
                                          BlockPos pos, Player player, InteractionHand hand, BlockHitResult hit) {
        // The controller tools do their own work on a controller (summary and room binding,
        // program save and load, remote binding), so the block steps aside and the item's useOn
        // runs. Any other item opens the menu like an empty hand.
        if (stack.getItem() instanceof MappingWandItem
                || stack.getItem() instanceof ProgramCardItem
                || stack.getItem() instanceof RgbRemoteItem) {
            return InteractionResult.PASS;
        }
        return InteractionResult.TRY_WITH_EMPTY_HAND;
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos,
                                               Player player, BlockHitResult hit) {
        if (level.isClientSide()) {
            return InteractionResult.SUCCESS;
        }
        if (!(level.getBlockEntity(pos) instanceof ControllerBlockEntity controller)
                || !(player instanceof ServerPlayer serverPlayer)) {
            return InteractionResult.PASS;
        }
        // The first user claims an unowned controller; anyone else needs to be its owner or an
        // operator. A refusal still consumes the click, so the held item is not used on the
        // controller as well.
        if (!controller.claimOrCheck(player)) {
            player.sendOverlayMessage(Component.translatable("message.teldezo.not_authorized").withStyle(ChatFormatting.RED));
            return InteractionResult.CONSUME;
        }
        // The client builds its menu from this position and flag, in the order ControllerMenu
        // reads them. False: opened at the block, not through a remote.
        serverPlayer.openMenu(controller, buffer -> {
            buffer.writeBlockPos(pos);
            buffer.writeBoolean(false);
        });
        return InteractionResult.SUCCESS_SERVER;
    }
}
