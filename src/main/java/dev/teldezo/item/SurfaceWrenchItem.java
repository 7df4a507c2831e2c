/*
 * Edits surface fixtures on the server, using the face and edge nearest the click. useOn resolves
 * a face with selectedFace. It then either removes a strip or that face, or resolves an edge with
 * selectedEdge and flips that edge's port on this fixture and on its linked peers. The state it
 * reads and changes is held in FixtureBlockEntity bitmasks. SurfaceTopology supplies the face and
 * port bits, the tangents and the links that the checks use.
 */
package dev.teldezo.item;

import dev.teldezo.block.LedProfileBlock;
import dev.teldezo.block.SurfaceTopology;
import dev.teldezo.block.entity.FixtureBlockEntity;
import dev.teldezo.registry.ModBlocks;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

/**
 * Sneak-use takes the strip out of a filled LED profile, else removes the selected face and
 * refunds its item. A plain use toggles the connection along the selected edge on this fixture
 * and on every linked peer.
 */
public final class SurfaceWrenchItem extends Item {
    public SurfaceWrenchItem(Properties properties) { super(properties); }

    @Override
    public InteractionResult useOn(UseOnContext context) {
        BlockPos pos = context.getClickedPos();
        BlockState state = context.getLevel().getBlockState(pos);
        // Anything that is not a surface fixture with a FixtureBlockEntity is passed on untouched.
        if (
            !SurfaceTopology.isSurfaceFixture(state)
                || !(context.getLevel().getBlockEntity(pos) instanceof FixtureBlockEntity fixture)
        ) return InteractionResult.PASS;
        // Fixture faces and ports are only changed on the server.
        if (!(context.getLevel() instanceof ServerLevel)) {
            return InteractionResult.SUCCESS;
        }
        Player player = context.getPlayer();
        Direction normal = selectedFace(fixture.surfaceFaces(), context);
        if (context.isSecondaryUseActive()) {
            // A filled profile gives up its strip first; only when no strip was removed does the
            // sneak-use go on to remove a face.
            if (LedProfileBlock.removeInsertedStrip(context.getLevel(), pos, state, player)) {
                return InteractionResult.CONSUME;
            }
            // The style flags are read from the fixture's face bitmasks before the face is
            // removed, so the refund matches the face as it was.
            boolean panelFace = (fixture.panelSurfaceFaces()
                & SurfaceTopology.faceBit(normal)) != 0;
            boolean diffusedFace = (fixture.diffusedSurfaceFaces()
                & SurfaceTopology.faceBit(normal)) != 0;
            // The block's own face gives back the block's own item, as breaking it does. For a
            // merged face two flags choose among four items: panel or strip, each plain or diffused.
            ItemStack refund = new ItemStack((normal == SurfaceTopology.primaryNormal(state) ? state.getBlock()
                : panelFace
                ? diffusedFace ? ModBlocks.DIFFUSED_RGB_PANEL.get()
                : ModBlocks.RGB_PANEL.get()
                : diffusedFace ? ModBlocks.DIFFUSED_SURFACE_STRIP.get()
                : ModBlocks.SURFACE_STRIP.get()).asItem());
            // There is no refund when removal reports false, when there is no player, or in
            // creative mode. The message below is still sent whenever a player is present.
            if (
                fixture.removeSurfaceFace(normal)
                    && player != null
                    && !player.isCreative()
            ) {
                Block.popResource(context.getLevel(), pos, refund);
            }
            if (player != null) player.sendOverlayMessage(Component.translatable(
                "message.teldezo.wrench.face_removed",
                faceName(normal)
            ).withStyle(ChatFormatting.YELLOW));
            return InteractionResult.CONSUME;
        }
        Direction tangent = selectedEdge(normal, context.getClickLocation(), pos);
        List<SurfaceTopology.SurfaceLink> links = SurfaceTopology.links(
            context.getLevel(),
            pos,
            state,
            normal,
            tangent,
            true
        );
        // An edge with no linked peer has nothing to toggle, so no port bit changes.
        if (links.isEmpty()) {
            if (player != null) player.sendOverlayMessage(Component.translatable(
                "message.teldezo.wrench.no_connection"
            ).withStyle(ChatFormatting.GRAY));
            return InteractionResult.CONSUME;
        }
        int localPort = SurfaceTopology.portBit(normal, tangent);
        // The toggle is decided across the whole link. If this port or any linked peer port is
        // disabled, all of them are enabled; they are all disabled only when every one is already
        // enabled. Example: this port enabled and one peer disabled gives anyDisabled true, so all
        // become enabled, and the next use disables them all.
        boolean anyDisabled = (fixture.disabledSurfacePorts() & localPort) != 0;
        for (SurfaceTopology.SurfaceLink link : links) {
            // A peer whose block entity is not a FixtureBlockEntity is skipped here and in the
            // update loop.
            if (
                context.getLevel().getBlockEntity(link.peerPos())
                    instanceof FixtureBlockEntity peer
            ) anyDisabled |= (
                peer.disabledSurfacePorts() & SurfaceTopology.portBit(
                    link.peerNormal(),
                    link.peerTangent()
                )
            ) != 0;
        }
        boolean enable = anyDisabled;
        fixture.setSurfacePortEnabled(normal, tangent, enable);
        for (SurfaceTopology.SurfaceLink link : links) {
            if (
                context.getLevel().getBlockEntity(link.peerPos())
                    instanceof FixtureBlockEntity peer
            ) peer.setSurfacePortEnabled(link.peerNormal(), link.peerTangent(), enable);
        }
        if (player != null) player.sendOverlayMessage(Component.translatable(
            enable
                ? "message.teldezo.wrench.connection_auto"
                : "message.teldezo.wrench.connection_blocked",
            faceName(normal),
            faceName(tangent)
        ).withStyle(enable ? ChatFormatting.GREEN : ChatFormatting.RED));
        return InteractionResult.CONSUME;
    }

    /**
     * Returns the clicked face when the fixture has it. Otherwise it returns the present face
     * nearest the click point, measured from the cube side opposite that face's normal. Example:
     * with UP and NORTH present and a click at local (0.5, 0.1, 0.6), UP scores 0.1 and NORTH
     * scores 1 − 0.6 = 0.4, so UP wins.
     */
    private static Direction selectedFace(int faces, UseOnContext context) {
        Direction clicked = context.getClickedFace();
        if ((faces & SurfaceTopology.faceBit(clicked)) != 0) return clicked;

        Vec3 local = context.getClickLocation().subtract(
            Vec3.atLowerCornerOf(context.getClickedPos())
        );
        // Picks the present face nearest the click point; the block's primary normal is kept
        // when no face is present.
        Direction nearest = SurfaceTopology.primaryNormal(
            context.getLevel().getBlockState(context.getClickedPos())
        );
        double best = Double.POSITIVE_INFINITY;
        for (Direction candidate : Direction.values()) {
            if ((faces & SurfaceTopology.faceBit(candidate)) == 0) continue;
            double coordinate = axis(local, candidate.getAxis());
            double distance = candidate.getAxisDirection()
                    == Direction.AxisDirection.POSITIVE ? coordinate : 1 - coordinate;
            // The strict less-than keeps the earlier direction in Direction.values() order when
            // two scores tie.
            if (distance < best) {
                best = distance;
                nearest = candidate;
            }
        }
        return nearest;
    }

    /**
     * Picks the tangent that points most toward the click by projecting the hit's offset from the
     * block centre onto each tangent. Example: a hit 0.3 east and 0.1 north of centre scores 0.3
     * for east and 0.1 for north, so east is chosen when both are tangents.
     */
    private static Direction selectedEdge(
        Direction normal,
        Vec3 hit,
        BlockPos pos
    ) {
        Vec3 centered = hit.subtract(Vec3.atCenterOf(pos));
        Direction selected = SurfaceTopology.tangents(normal)[0];
        // Starting below any projection means the first tangent always replaces the default, so
        // ties go to the earlier array entry.
        double best = -Double.MAX_VALUE;
        for (Direction tangent : SurfaceTopology.tangents(normal)) {
            double projection = centered.x * tangent.getStepX() + centered.y
                * tangent.getStepY() + centered.z * tangent.getStepZ();
            if (projection > best) { best = projection; selected = tangent; }
        }
        return selected;
    }

    /**
     * Returns the offset's component along the given axis.
     */
    private static double axis(Vec3 value, Direction.Axis axis) {
        if (axis == Direction.Axis.X) return value.x;
        if (axis == Direction.Axis.Y) return value.y;
        return value.z;
    }

    /**
     * Uses the vanilla direction translation keys, so face names follow the player's language.
     */
    private static Component faceName(Direction direction) {
        return Component.translatable("direction.minecraft." + direction.getName());
    }
}
