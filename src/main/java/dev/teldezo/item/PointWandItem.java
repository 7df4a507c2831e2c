/*
 * Lets a player aim a show controller's moving heads at a point in the world. Both item hooks
 * reduce a click to a block position, which may be null, and a target point, and pass them to
 * handle. handle links to a clicked controller, edits the selection when a spotlight is clicked,
 * or resolves the lights to move and then releases or aims them. The stack stores only a packed
 * controller position and a long array of packed fixture positions. Each use re-resolves these
 * against the world and drops any that are unloaded, gone or off the network.
 */
package dev.teldezo.item;

import dev.teldezo.block.SpotlightAim;
import dev.teldezo.block.SpotlightKind;
import dev.teldezo.block.entity.ControllerBlockEntity;
import dev.teldezo.block.entity.FixtureBlockEntity;
import dev.teldezo.domain.show.CuePlayback;
import dev.teldezo.domain.show.FocusPosition;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.function.Consumer;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.item.component.TooltipDisplay;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

/**
 * Points the moving heads of the linked show controller around the world.
 *
 * <ul>
 *   <li><b>click a controller</b> links this wand to it;</li>
 *   <li><b>click a spotlight</b> adds/removes that moving head from the wand's selection group
 *       (an empty selection means every moving head on the network); shift-clicking a
 *       spotlight clears the selection;</li>
 *   <li><b>right-click a block</b> aims the selection at the hit point, traced up to
 *       {@link #RANGE}; when nothing is hit, the target is {@link #SKY_DISTANCE} blocks along
 *       the player's line of sight;</li>
 *   <li><b>shift + right-click</b> releases the group.</li>
 * </ul>
 *
 * Aiming goes through {@link ControllerBlockEntity#focusFixtures}. The link and the selection
 * live in the stack's {@link DataComponents#CUSTOM_DATA}.
 */
public final class PointWandItem extends Item {
    /** Reach in blocks of the aiming ray. */
    public static final double RANGE = 160.0;
    /** Aim distance used when the player's ray hits the sky instead of a block. */
    private static final double SKY_DISTANCE = 64.0;
    /** Maximum number of fixtures in the selection group. */
    private static final int MAX_SELECTION = 64;
    /**
     * Packed BlockPos of the linked controller; link rewrites it and clears the selection when it
     * changes.
     */
    private static final String CONTROLLER_KEY = "teldezoPointController";
    /**
     * Packed positions of the selected fixtures in click order; the key is absent rather than
     * empty when nothing is selected.
     */
    private static final String SELECTION_KEY = "teldezoPointSelection";

    public PointWandItem(Properties properties) {
        super(properties);
    }

    /**
     * Runs for clicks on a block and passes the exact hit point as the target. Returning SUCCESS
     * on both sides ends the interaction here, so the clicked block's own use handling does not
     * run.
     */
    @Override
    public InteractionResult onItemUseFirst(ItemStack stack, UseOnContext context) {
        Player player = context.getPlayer();
        if (player == null) {
            return InteractionResult.PASS;
        }
        if (context.getLevel() instanceof ServerLevel level) {
            handle(level, player, stack, context.getClickedPos(), context.getClickLocation());
        }
        return InteractionResult.SUCCESS;
    }

    /**
     * Covers clicks in the air and on blocks beyond normal reach by tracing its own ray of RANGE
     * blocks that ignores fluids.
     */
    @Override
    public InteractionResult use(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.getItemInHand(hand);
        if (level instanceof ServerLevel serverLevel) {
            HitResult hit = player.pick(RANGE, 1.0F, false);
            // A block hit also passes its position, so a distant controller or spotlight is linked
            // or selected just as with a direct click.
            if (hit instanceof BlockHitResult blockHit && hit.getType() == HitResult.Type.BLOCK) {
                handle(serverLevel, player, stack, blockHit.getBlockPos(), blockHit.getLocation());
            } else {
                // When no block is hit, the target is the eye position plus 64 times the view
                // vector; looking straight up from eye height 70 gives y 134. Because clicked is
                // null, only aiming or release can follow.
                handle(serverLevel, player, stack, null,
                        player.getEyePosition().add(player.getViewVector(1.0F).scale(SKY_DISTANCE)));
            }
        }
        return InteractionResult.SUCCESS;
    }

    /** Dispatches a use: link, select, release or aim; {@code clicked} is null when no block was hit. */
    private void handle(ServerLevel level, Player player, ItemStack stack, BlockPos clicked, Vec3 target) {
        // Controllers are checked before the link is resolved, so an unlinked wand can still be
        // linked.
        if (clicked != null && level.getBlockEntity(clicked) instanceof ControllerBlockEntity controller) {
            link(player, stack, controller);
            return;
        }
        ControllerBlockEntity controller = linkedController(level, player, stack);
        // linkedController has already told the player why when it returns null.
        if (controller == null) {
            return;
        }
        // Any spotlight click returns after editing the selection, so clicking a spotlight never
        // aims the group at it; non-moving kinds are refused in toggle.
        if (clicked != null
                && level.getBlockEntity(clicked) instanceof FixtureBlockEntity fixture
                && fixture.isSpotlight()) {
            if (player.isSecondaryUseActive()) {
                // Shift + spotlight click = clear the selection
                setSelection(stack, List.of());
                tell(player, Component.translatable("message.teldezo.point_wand.cleared"), ChatFormatting.GRAY);
            } else {
                toggle(player, stack, controller, fixture);
            }
            return;
        }
        List<FixtureBlockEntity> lights = targets(level, stack, controller);
        if (lights.isEmpty()) {
            tell(player, Component.translatable("message.teldezo.point_wand.none"), ChatFormatting.YELLOW);
            return;
        }
        // Release frees every resolved light, which for an empty selection means every moving head
        // on the network.
        if (player.isSecondaryUseActive()) {
            Set<UUID> ids = new HashSet<>();
            lights.forEach(light -> ids.add(light.fixtureId()));
            controller.releaseFocus(ids);
            tell(player, Component.translatable("message.teldezo.point_wand.released", ids.size()), ChatFormatting.AQUA);
            return;
        }
        aim(level, player, controller, lights, target);
    }

    /**
     * Asks SpotlightAim for each light's position toward the target and leaves out lights it
     * returns null for; LinkedHashMap keeps them in the order of lights. The reported count is
     * positions minus the set focusFixtures returns: 5 lights with one null and one skipped by the
     * controller report 3.
     */
    private static void aim(ServerLevel level, Player player, ControllerBlockEntity controller,
                            List<FixtureBlockEntity> lights, Vec3 target) {
        Map<UUID, FocusPosition> positions = new LinkedHashMap<>();
        for (FixtureBlockEntity light : lights) {
            FocusPosition position = SpotlightAim.aimAt(light.getBlockState(), light.getBlockPos(), target);
            if (position != null) {
                positions.put(light.fixtureId(), position);
            }
        }
        Set<UUID> skipped = controller.focusFixtures(positions);
        // LIVE reports the aim as live; any other value names that cue.
        int cue = controller.cuePlayback().current();
        Component where = cue == CuePlayback.LIVE
                ? Component.translatable("message.teldezo.point_wand.live")
                : Component.literal(controller.showProgram().cue(cue).name());
        // %.0f with Locale.ROOT rounds each coordinate to a whole number, so (12.6, 64.2, -3.4)
        // shows as 13 64 -3.
        tell(player, Component.translatable("message.teldezo.point_wand.aimed",
                positions.size() - skipped.size(),
                String.format(Locale.ROOT, "%.0f %.0f %.0f", target.x, target.y, target.z),
                where), ChatFormatting.GREEN);
        // Skipped lights get a separate chat line so the overlay message stays short.
        if (!skipped.isEmpty()) {
            player.sendSystemMessage(Component.translatable("message.teldezo.point_wand.skipped", skipped.size())
                    .withStyle(ChatFormatting.YELLOW));
        }
        // A null player argument makes the chime audible to the user as well as to others nearby.
        level.playSound(null, player.blockPosition(), SoundEvents.AMETHYST_BLOCK_CHIME, SoundSource.PLAYERS, 0.6F, 1.6F);
    }

    private static void link(Player player, ItemStack stack, ControllerBlockEntity controller) {
        // claimOrCheck has to pass and the controller has to run shows before anything is stored.
        if (!controller.claimOrCheck(player)) {
            tell(player, Component.translatable("message.teldezo.not_authorized"), ChatFormatting.RED);
            return;
        }
        if (!controller.runsShows()) {
            tell(player, Component.translatable("message.teldezo.point_wand.not_show"), ChatFormatting.RED);
            return;
        }
        long pos = controller.getBlockPos().asLong();
        // changed is true when no controller was stored or a different one was. Relinking to the
        // same controller keeps the selection, while a new link drops positions that belonged to
        // the old network.
        boolean changed = data(stack).getLong(CONTROLLER_KEY).map(bound -> bound != pos).orElse(true);
        CustomData.update(DataComponents.CUSTOM_DATA, stack, tag -> {
            tag.putLong(CONTROLLER_KEY, pos);
            if (changed) {
                tag.remove(SELECTION_KEY);
            }
        });
        tell(player, Component.translatable("message.teldezo.point_wand.linked", controller.networkDisplayId()),
                ChatFormatting.AQUA);
    }

    /**
     * Resolves the stored link on every use and reports unlinked, lost or unauthorized in that
     * order, returning null after the message. The stored position is kept, so the wand still
     * reads as linked.
     */
    private static ControllerBlockEntity linkedController(ServerLevel level, Player player, ItemStack stack) {
        CompoundTag tag = data(stack);
        if (!tag.contains(CONTROLLER_KEY)) {
            tell(player, Component.translatable("message.teldezo.point_wand.unlinked"), ChatFormatting.GRAY);
            return null;
        }
        // The 0L default is not reached because the key was checked just above.
        BlockPos pos = BlockPos.of(tag.getLongOr(CONTROLLER_KEY, 0L));
        if (!level.isLoaded(pos) || !(level.getBlockEntity(pos) instanceof ControllerBlockEntity controller)
                || !controller.runsShows()) {
            tell(player, Component.translatable("message.teldezo.point_wand.lost"), ChatFormatting.RED);
            return null;
        }
        if (!controller.mayControl(player)) {
            tell(player, Component.translatable("message.teldezo.not_authorized"), ChatFormatting.RED);
            return null;
        }
        return controller;
    }

    /**
     * Only moving heads owned by the linked controller can be selected. Clicking a selected head
     * removes it; clicking a new one adds it unless the group already holds MAX_SELECTION entries.
     */
    private static void toggle(Player player, ItemStack stack, ControllerBlockEntity controller, FixtureBlockEntity fixture) {
        SpotlightKind kind = fixture.spotlightKind();
        if (kind == null || !kind.moves()) {
            // only moving heads can be selected
            tell(player, Component.translatable("message.teldezo.point_wand.fixed"), ChatFormatting.YELLOW);
            return;
        }
        if (!controller.ownsFixture(fixture.fixtureId())) {
            tell(player, Component.translatable("message.teldezo.point_wand.off_network",
                    controller.networkDisplayId()), ChatFormatting.RED);
            return;
        }
        List<Long> selection = new ArrayList<>(selection(stack));
        long pos = fixture.getBlockPos().asLong();
        // Long.valueOf makes this List.remove(Object) rather than remove(int index). A true result
        // means the head was already selected, so this click deselects it.
        boolean added = !selection.remove(Long.valueOf(pos));
        if (added) {
            // With 64 heads selected, a new one is refused and the method returns before
            // setSelection, leaving the stack unchanged.
            if (selection.size() >= MAX_SELECTION) {
                tell(player, Component.translatable("message.teldezo.point_wand.full", MAX_SELECTION),
                        ChatFormatting.YELLOW);
                return;
            }
            selection.add(pos);
        }
        // The reported size is taken after the change: with 3 selected, a deselect reports 2.
        setSelection(stack, selection);
        tell(player, Component.translatable(added ? "message.teldezo.point_wand.selected" : "message.teldezo.point_wand.deselected",
                selection.size()), added ? ChatFormatting.GREEN : ChatFormatting.GRAY);
    }

    /** Selected, loaded, still-owned moving heads — or every moving head on the network for an empty selection. */
    private static List<FixtureBlockEntity> targets(ServerLevel level, ItemStack stack, ControllerBlockEntity controller) {
        // Stored positions that are unloaded, no longer a moving head, or not owned by this
        // controller are skipped for this use but stay in the stack.
        List<Long> selection = selection(stack);
        List<FixtureBlockEntity> result = new ArrayList<>();
        // An empty selection takes networkFixtures as given, filtered only by moving kind, with no
        // isLoaded check here.
        if (selection.isEmpty()) {
            for (FixtureBlockEntity fixture : controller.networkFixtures()) {
                if (fixture.spotlightKind() != null && fixture.spotlightKind().moves()) {
                    result.add(fixture);
                }
            }
            return result;
        }
        for (long pos : selection) {
            BlockPos blockPos = BlockPos.of(pos);
            if (level.isLoaded(blockPos) && level.getBlockEntity(blockPos) instanceof FixtureBlockEntity fixture
                    && fixture.spotlightKind() != null && fixture.spotlightKind().moves()
                    && controller.ownsFixture(fixture.fixtureId())) {
                result.add(fixture);
            }
        }
        return result;
    }

    private static void tell(Player player, Component message, ChatFormatting color) {
        // copy() yields a MutableComponent so withStyle can color it; every message from tell goes
        // through sendOverlayMessage.
        player.sendOverlayMessage(message.copy().withStyle(color));
    }

    @Override
    public void appendHoverText(ItemStack stack, TooltipContext context, TooltipDisplay display, Consumer<Component> tooltip, TooltipFlag flag) {
        CompoundTag tag = data(stack);
        if (tag.contains(CONTROLLER_KEY)) {
            tooltip.accept(Component.translatable("tooltip.teldezo.point_wand.linked",
                    BlockPos.of(tag.getLongOr(CONTROLLER_KEY, 0L)).toShortString(), selection(stack).size())
                    .withStyle(ChatFormatting.AQUA));
        } else {
            tooltip.accept(Component.translatable("tooltip.teldezo.point_wand.unlinked").withStyle(ChatFormatting.GRAY));
        }
        for (int line = 1; line <= 3; line++) {
            tooltip.accept(Component.translatable("tooltip.teldezo.point_wand.help" + line).withStyle(ChatFormatting.DARK_GRAY));
        }
    }

    @Override
    public boolean isFoil(ItemStack stack) {
        return !selection(stack).isEmpty();
    }

    /** The selection group as fixture block positions. */
    public static List<Long> selection(ItemStack stack) {
        // A missing array reads as empty; the result is a new ArrayList built from the stored
        // array.
        long[] positions = data(stack).getLongArray(SELECTION_KEY).orElseGet(() -> new long[0]);
        List<Long> result = new ArrayList<>(positions.length);
        for (long pos : positions) {
            result.add(pos);
        }
        return result;
    }

    /** Whether the wand is linked to a controller. */
    public static boolean isLinked(ItemStack stack) {
        // Checks only that a position is stored, not that a controller is still there.
        return data(stack).contains(CONTROLLER_KEY);
    }

    /**
     * An empty list removes the key instead of storing an empty array, so an empty selection and
     * no selection read the same.
     */
    private static void setSelection(ItemStack stack, List<Long> selection) {
        long[] positions = selection.stream().mapToLong(Long::longValue).toArray();
        CustomData.update(DataComponents.CUSTOM_DATA, stack, tag -> {
            if (positions.length == 0) {
                tag.remove(SELECTION_KEY);
            } else {
                tag.putLongArray(SELECTION_KEY, positions);
            }
        });
    }

    /**
     * Returns the tag from copyTag, so editing it does not change the stack; link and setSelection
     * write through CustomData.update instead.
     */
    private static CompoundTag data(ItemStack stack) {
        return stack.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY).copyTag();
    }
}
