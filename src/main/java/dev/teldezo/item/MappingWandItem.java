/*
 * Handles every use of the wand on the server. A click on a controller is checked with
 * claimOrCheck and then either prints a network scan or, when shift is held on a smart-home
 * controller, binds the stack to the next room. A click on a fixture resolves the stored binding
 * back to its controller and room, then adds, moves or removes that fixture. The binding is three
 * custom-data entries, written together by bind and removed together by clearBinding, and every
 * read goes through data. The scan goes to chat; all other feedback goes through the overlay.
 */
package dev.teldezo.item;

import dev.teldezo.block.entity.ControllerBlockEntity;
import dev.teldezo.block.entity.FixtureBlockEntity;
import dev.teldezo.domain.smarthome.SmartZone;
import dev.teldezo.network.WorldNetworkScanner;

import java.util.List;
import java.util.function.Consumer;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.item.component.TooltipDisplay;
import net.minecraft.world.item.context.UseOnContext;

/**
 * The commissioning wand.
 *
 * One tool serves all three of the mapper's jobs:
 * <ul>
 *   <li><b>Use on a controller</b> — print the network summary to chat: the pixel count, the
 *       maximum pixels, the rack module count, the refresh rate and the fault list (up to eight
 *       faults are listed).</li>
 *   <li><b>Shift + use on a controller in smart-home mode</b> — (re)bind the wand to one of the
 *       smart-home rooms, cycling through them on repeated shift-clicks.</li>
 *   <li><b>Use on a fixture</b> — toggle that fixture in the bound room. A wand bound to a room
 *       that was deleted, or to a controller that is gone or no longer in smart-home mode, gets
 *       its binding cleared on the spot.</li>
 * </ul>
 *
 * The binding lives in the stack's {@link DataComponents#CUSTOM_DATA}.
 */
public final class MappingWandItem extends Item {
    /**
     * Packed controller position; toggleFixture and appendHoverText treat its presence alone as
     * meaning the wand is bound.
     */
    private static final String POS_KEY = "teldezoZonePos";
    /**
     * Stable key of the bound room, looked up again on each fixture click.
     */
    private static final String ZONE_KEY = "teldezoZoneKey";
    /**
     * Room name copied at bind time and used only by the tooltip, so the tooltip needs no
     * controller lookup.
     */
    private static final String ZONE_NAME_KEY = "teldezoZoneName";

    public MappingWandItem(Properties properties) {
        super(properties);
    }

    /**
     * Clients return SUCCESS without acting, so all reads and writes of controllers and the stack
     * happen on the server. A null player yields PASS. Controllers are checked before fixtures,
     * and any other block only gets a hint.
     */
    @Override
    public InteractionResult useOn(UseOnContext context) {
        if (!(context.getLevel() instanceof ServerLevel level)) {
            return InteractionResult.SUCCESS;
        }
        Player player = context.getPlayer();
        if (player == null) {
            return InteractionResult.PASS;
        }
        BlockPos pos = context.getClickedPos();
        ItemStack stack = context.getItemInHand();
        if (level.getBlockEntity(pos) instanceof ControllerBlockEntity controller) {
            // Authorization comes before both controller branches, so an unauthorized shift-click
            // neither binds nor scans.
            if (!controller.claimOrCheck(player)) {
                return notAuthorized(player);
            }
            // A shift-click on a controller that is not in smart-home mode falls through to the
            // summary.
            if (player.isSecondaryUseActive() && controller.mode().isSmartHome()) {
                return bindOrCycleZone(level, player, stack, controller);
            }
            return printScanSummary(level, player, pos, controller);
        }
        if (level.getBlockEntity(pos) instanceof FixtureBlockEntity fixture) {
            return toggleFixture(level, player, stack, fixture);
        }
        message(player, Component.translatable("message.teldezo.wand.no_controller")
                .withStyle(ChatFormatting.GRAY), true);
        return InteractionResult.CONSUME;
    }

    /**
     * Scans the network from the controller's position with its tier and mode. The summary and
     * fault lines go to chat rather than the overlay so they stay in the history.
     */
    private InteractionResult printScanSummary(ServerLevel level, Player player, BlockPos pos, ControllerBlockEntity controller) {
        var scan = WorldNetworkScanner.scan(level, pos, controller.tier(), controller.mode());
        // The summary reports the full fault count even though at most eight faults are listed
        // below it; with 11 faults it says 11, prints 8 lines and is colored yellow.
        message(player, Component.translatable("message.teldezo.wand.summary",
                        controller.networkDisplayId(), scan.pixels(), scan.maximumPixels(),
                        scan.rackModules(), scan.refreshRate(), scan.faults().size())
                .withStyle(scan.faults().isEmpty() ? ChatFormatting.GREEN : ChatFormatting.YELLOW), false);
        scan.faults().stream().limit(8).forEach(fault -> message(player,
                Component.literal("• " + fault.code() + " @ " + fault.nodeId() + ": " + fault.detail())
                        .withStyle(ChatFormatting.RED), false));
        return InteractionResult.CONSUME;
    }

    /** Binds the wand to the first room, or steps to the room after the bound one, wrapping around. */
    private InteractionResult bindOrCycleZone(ServerLevel level, Player player, ItemStack stack, ControllerBlockEntity controller) {
        // The rooms are copied once so the index search and the final get see the same list.
        List<SmartZone> zones = List.copyOf(controller.smartHome().zones());
        if (zones.isEmpty()) {
            message(player, Component.translatable("message.teldezo.wand.zone.none")
                    .withStyle(ChatFormatting.YELLOW), true);
            return InteractionResult.CONSUME;
        }
        // Stays 0 when the wand is unbound, bound to another controller, or holds a key no longer
        // among the rooms, so cycling restarts at the first room.
        int next = 0;
        CompoundTag bound = data(stack);
        if (bound.getLongOr(POS_KEY, Long.MIN_VALUE) == controller.getBlockPos().asLong()) {
            String currentKey = bound.getStringOr(ZONE_KEY, "");
            for (int index = 0; index < zones.size(); index++) {
                if (zones.get(index).key().equals(currentKey)) {
                    // With rooms A, B, C and B bound, next becomes 2 (C); with C bound, (2 + 1) %
                    // 3 wraps to 0 (A).
                    next = (index + 1) % zones.size();
                    break;
                }
            }
        }
        SmartZone zone = zones.get(next);
        // bind overwrites all three entries, so a binding to any other controller is replaced
        // here.
        bind(stack, controller.getBlockPos(), zone);
        // The message shows the room's 1-based position, e.g. 3 of 3 for index 2.
        message(player, Component.translatable("message.teldezo.wand.zone.bound",
                controller.networkDisplayId(), zone.name(), next + 1, zones.size()).withStyle(ChatFormatting.AQUA), true);
        return InteractionResult.CONSUME;
    }

    /**
     * The checks run in a fixed order: a binding exists, a loaded smart-home controller is at the
     * stored position, the player may control it, the room still exists, and the fixture belongs
     * to that network. Only the two stale-binding cases clear the wand.
     */
    private InteractionResult toggleFixture(ServerLevel level, Player player, ItemStack stack, FixtureBlockEntity fixture) {
        CompoundTag bound = data(stack);
        if (!bound.contains(POS_KEY)) {
            message(player, Component.translatable("message.teldezo.wand.zone.unbound")
                    .withStyle(ChatFormatting.GRAY), true);
            return InteractionResult.CONSUME;
        }
        // The 0L default is not reached because the key was checked just above.
        BlockPos controllerPos = BlockPos.of(bound.getLongOr(POS_KEY, 0L));
        // isLoaded is checked first so getBlockEntity is only asked about loaded positions; a
        // missing controller, or one out of smart-home mode, counts as a lost binding.
        if (!level.isLoaded(controllerPos) || !(level.getBlockEntity(controllerPos) instanceof ControllerBlockEntity controller)
                || !controller.mode().isSmartHome()) {
            clearBinding(stack);
            message(player, Component.translatable("message.teldezo.wand.zone.lost")
                    .withStyle(ChatFormatting.RED), true);
            return InteractionResult.CONSUME;
        }
        // This path uses mayControl rather than the claimOrCheck used on controller clicks.
        if (!controller.mayControl(player)) {
            return notAuthorized(player);
        }
        String zoneKey = bound.getStringOr(ZONE_KEY, "");
        SmartZone zone = controller.smartHome().zone(zoneKey);
        if (zone == null) {
            clearBinding(stack);
            message(player, Component.translatable("message.teldezo.wand.zone.lost").withStyle(ChatFormatting.RED), true);
            return InteractionResult.CONSUME;
        }
        // A fixture on another network is refused without touching the binding.
        if (!controller.ownsFixture(fixture.fixtureId())) {
            message(player, Component.translatable("message.teldezo.wand.zone.off_network", controller.networkDisplayId())
                    .withStyle(ChatFormatting.RED), true);
            return InteractionResult.CONSUME;
        }
        // Clicking a fixture already in the bound room removes it. Otherwise the fixture is
        // assigned, and a non-null return from assignFixtureToRoom is shown as the room it moved
        // from.
        if (zoneKey.equals(controller.zoneOfFixture(fixture.fixtureId()))) {
            controller.unassignFixture(fixture.fixtureId());
            message(player, Component.translatable("message.teldezo.wand.zone.removed",
                    fixture.logicalPixels(), zone.name(), zone.fixtureIds().size()).withStyle(ChatFormatting.YELLOW), true);
        } else {
            String previous = controller.assignFixtureToRoom(zoneKey, fixture.fixtureId());
            message(player, (previous == null
                    ? Component.translatable("message.teldezo.wand.zone.added",
                            fixture.logicalPixels(), zone.name(), zone.fixtureIds().size())
                    : Component.translatable("message.teldezo.wand.zone.moved",
                            fixture.logicalPixels(), previous, zone.name())).withStyle(ChatFormatting.GREEN), true);
        }
        return InteractionResult.CONSUME;
    }

    /**
     * FAIL rather than CONSUME marks the use as refused.
     */
    private static InteractionResult notAuthorized(Player player) {
        message(player, Component.translatable("message.teldezo.not_authorized").withStyle(ChatFormatting.RED), true);
        return InteractionResult.FAIL;
    }

    /**
     * Reads only the stack, so the tooltip shows the stored room name and controller position even
     * when that controller is unloaded or gone.
     */
    @Override
    public void appendHoverText(ItemStack stack, TooltipContext context, TooltipDisplay display, Consumer<Component> tooltip, TooltipFlag flag) {
        CompoundTag tag = data(stack);
        if (tag.contains(POS_KEY)) {
            BlockPos pos = BlockPos.of(tag.getLongOr(POS_KEY, 0L));
            tooltip.accept(Component.translatable("tooltip.teldezo.wand.bound",
                    tag.getStringOr(ZONE_NAME_KEY, ""), pos.toShortString()).withStyle(ChatFormatting.AQUA));
        } else {
            tooltip.accept(Component.translatable("tooltip.teldezo.wand.unbound").withStyle(ChatFormatting.GRAY));
        }
    }

    private static void bind(ItemStack stack, BlockPos controllerPos, SmartZone zone) {
        CustomData.update(DataComponents.CUSTOM_DATA, stack, tag -> {
            tag.putLong(POS_KEY, controllerPos.asLong());
            tag.putString(ZONE_KEY, zone.key());
            tag.putString(ZONE_NAME_KEY, zone.name());
        });
    }

    /**
     * Removes the keys one by one so other custom-data entries on the stack are kept.
     */
    private static void clearBinding(ItemStack stack) {
        CustomData.update(DataComponents.CUSTOM_DATA, stack, tag -> {
            tag.remove(POS_KEY);
            tag.remove(ZONE_KEY);
            tag.remove(ZONE_NAME_KEY);
        });
    }

    /** The zone key this wand is bound to, or null when unbound. */
    public static String boundZoneKey(ItemStack stack) {
        // Tests ZONE_KEY itself, not POS_KEY, to choose between a key and null.
        CompoundTag tag = data(stack);
        return tag.contains(ZONE_KEY) ? tag.getStringOr(ZONE_KEY, "") : null;
    }

    /**
     * Overlay messages go through sendOverlayMessage; all others become system chat messages.
     */
    private static void message(Player player, Component component, boolean overlay) {
        if (overlay) {
            player.sendOverlayMessage(component);
        } else {
            player.sendSystemMessage(component);
        }
    }

    /**
     * Returns the tag from copyTag, so edits to it do not reach the stack; bind and clearBinding
     * write through CustomData.update instead.
     */
    private static CompoundTag data(ItemStack stack) {
        return stack.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY).copyTag();
    }
}
