/*
 * Models surface fixtures mounted on the six faces of a block and how they connect to each other.
 * Occupied faces are a 6-bit mask, and each face has four edge ports whose bits (face ordinal
 * times four plus tangent index) can be switched off in a second mask. activeLinks reads both
 * masks from the tile and from nearby fixture tiles to list three kinds of links: to another face
 * in the same block, to the same face in the next block, and around the outer edge of the
 * supporting block. boundingBox builds a hit box from the occupied faces, and refreshAround sends
 * block updates to a position and its six neighbours.
 */
package dev.teldezo.legacy;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.minecraft.block.state.IBlockState;
import net.minecraft.tileentity.TileEntity;
import net.minecraft.util.EnumFacing;
import net.minecraft.util.math.AxisAlignedBB;
import net.minecraft.util.math.BlockPos;
import net.minecraft.world.IBlockAccess;
import net.minecraft.world.World;

final class LegacySurfaceTopology {
    /**
     * Indexed by face ordinal; each row holds the four directions perpendicular to that face, and
     * a direction's position in its row is the tangent index used by portBit, so reordering a row
     * changes which bit each port uses in disabledSurfacePorts.
     */
    private static final EnumFacing[][] TANGENTS = new EnumFacing[6][];

    static {
        TANGENTS[EnumFacing.DOWN.ordinal()] = new EnumFacing[]{EnumFacing.NORTH, EnumFacing.WEST, EnumFacing.SOUTH, EnumFacing.EAST};
        TANGENTS[EnumFacing.UP.ordinal()] = new EnumFacing[]{EnumFacing.NORTH, EnumFacing.EAST, EnumFacing.SOUTH, EnumFacing.WEST};
        TANGENTS[EnumFacing.NORTH.ordinal()] = new EnumFacing[]{EnumFacing.DOWN, EnumFacing.EAST, EnumFacing.UP, EnumFacing.WEST};
        TANGENTS[EnumFacing.SOUTH.ordinal()] = new EnumFacing[]{EnumFacing.DOWN, EnumFacing.WEST, EnumFacing.UP, EnumFacing.EAST};
        TANGENTS[EnumFacing.WEST.ordinal()] = new EnumFacing[]{EnumFacing.DOWN, EnumFacing.NORTH, EnumFacing.UP, EnumFacing.SOUTH};
        TANGENTS[EnumFacing.EAST.ordinal()] = new EnumFacing[]{EnumFacing.DOWN, EnumFacing.SOUTH, EnumFacing.UP, EnumFacing.NORTH};
    }

    /**
     * Uses the enum ordinal, so DOWN is 1, UP is 2 and so on up to EAST as 32, giving a six-bit
     * face mask.
     */
    static int faceBit(EnumFacing facing) {
        return 1 << facing.ordinal();
    }

    static EnumFacing[] tangents(EnumFacing normal) {
        return TANGENTS[normal.ordinal()];
    }

    /**
     * Returns -1 for the normal itself or its opposite, since neither appears in that face's
     * tangent row.
     */
    static int tangentIndex(EnumFacing normal, EnumFacing tangent) {
        EnumFacing[] ordered = tangents(normal);
        for (int index = 0; index < ordered.length; index++) {
            if (ordered[index] == tangent) return index;
        }
        return -1;
    }

    /**
     * Example: normal NORTH (ordinal 2) with tangent UP (index 2) gives bit 2*4+2 = 10, so 1024;
     * with six faces the highest bit is 23. A direction that is not a tangent gives 0, which
     * portEnabled then reports as enabled.
     */
    static int portBit(EnumFacing normal, EnumFacing tangent) {
        int index = tangentIndex(normal, tangent);
        return index < 0 ? 0 : 1 << (normal.ordinal() * 4 + index);
    }

    /**
     * A fixture facing normal sits against the block behind it (one step opposite the normal) and
     * is supported when that block's side facing back toward it is solid; for example, normal DOWN
     * checks the DOWN side of the block above.
     */
    static boolean canSupport(IBlockAccess world, BlockPos pos, EnumFacing normal) {
        BlockPos mount = pos.func_177972_a(normal.func_176734_d());
        IBlockState mountState = world.func_180495_p(mount);
        return mountState.isSideSolid(world, mount, normal);
    }

    /**
     * Returns a shared empty list when no faces are occupied, otherwise a new list; each occupied
     * face with an enabled port is tested for all three link kinds.
     */
    static List<Link> activeLinks(IBlockAccess world, BlockPos pos, LegacyFixtureTile tile) {
        if (tile.surfaceFaces() == 0) return Collections.emptyList();
        List<Link> links = new ArrayList<>();
        for (EnumFacing normal : EnumFacing.values()) {
            if ((tile.surfaceFaces() & faceBit(normal)) == 0) continue;
            for (EnumFacing tangent : tangents(normal)) {
                if ((tile.disabledSurfacePorts() & portBit(normal, tangent)) != 0) continue;

                // Inner corner: the face whose normal is opposite this tangent runs along this
                // face's tangent edge in the same block, and its port on that shared edge points
                // opposite this normal; both ports must be enabled.
                EnumFacing inside = tangent.func_176734_d();
                EnumFacing insideTangent = normal.func_176734_d();
                if ((tile.surfaceFaces() & faceBit(inside)) != 0
                    && portEnabled(tile, inside, insideTangent)) {
                    links.add(new Link(pos, inside, LinkKind.INSIDE));
                }

                // Flat link: the next block along the tangent must carry the same face with its
                // port pointing back toward this block enabled.
                BlockPos flat = pos.func_177972_a(tangent);
                if (compatible(world, flat, normal, tangent.func_176734_d())) {
                    links.add(new Link(flat, normal, LinkKind.FLAT));
                }

                // Outside corner: one step along the tangent and one toward the supporting block
                // reaches the block wrapped around the support's edge, whose face with normal
                // equal to this tangent must have its port pointing along this normal enabled.
                BlockPos outside = pos.func_177972_a(tangent).func_177972_a(normal.func_176734_d());
                if (compatible(world, outside, tangent, normal)) {
                    links.add(new Link(outside, tangent, LinkKind.OUTSIDE));
                }
            }
        }
        return links;
    }

    /**
     * False when the position holds no fixture tile; otherwise the face must be occupied and the
     * port facing back must be enabled.
     */
    private static boolean compatible(IBlockAccess world, BlockPos pos, EnumFacing normal, EnumFacing reciprocal) {
        TileEntity raw = world.func_175625_s(pos);
        if (!(raw instanceof LegacyFixtureTile)) return false;
        LegacyFixtureTile other = (LegacyFixtureTile) raw;
        return (other.surfaceFaces() & faceBit(normal)) != 0
            && portEnabled(other, normal, reciprocal);
    }

    private static boolean portEnabled(LegacyFixtureTile tile, EnumFacing normal, EnumFacing tangent) {
        return (tile.disabledSurfacePorts() & portBit(normal, tangent)) == 0;
    }

    private LegacySurfaceTopology() {}

    static final class Link {
        final BlockPos pos;
        final EnumFacing normal;
        final LinkKind kind;

        Link(BlockPos pos, EnumFacing normal, LinkKind kind) {
            this.pos = pos;
            this.normal = normal;
            this.kind = kind;
        }
    }

    enum LinkKind {
        INSIDE,
        FLAT,
        OUTSIDE
    }

    /**
     * Fallback box for a fixture with no occupied faces.
     */
    private static final AxisAlignedBB FULL = new AxisAlignedBB(0.0, 0.0, 0.0, 1.0, 1.0, 1.0);

    static AxisAlignedBB boundingBox(LegacyFixtureTile tile) {
        AxisAlignedBB result = null;
        for (EnumFacing facing : EnumFacing.values()) {
            if ((tile.surfaceFaces() & faceBit(facing)) == 0) continue;
            // Panel faces are 3/16 thick (0.1875), other faces 2/16 (0.125).
            double thickness = (tile.panelSurfaceFaces() & faceBit(facing)) != 0 ? 3.0 / 16.0 : 2.0 / 16.0;
            AxisAlignedBB side;
            // Each slab lies against the block side opposite its normal, where the supporting
            // block is; a DOWN face fills y from 1 - thickness to 1.
            switch (facing) {
                case DOWN: side = new AxisAlignedBB(0.0, 1.0 - thickness, 0.0, 1.0, 1.0, 1.0); break;
                case UP: side = new AxisAlignedBB(0.0, 0.0, 0.0, 1.0, thickness, 1.0); break;
                case NORTH: side = new AxisAlignedBB(0.0, 0.0, 1.0 - thickness, 1.0, 1.0, 1.0); break;
                case SOUTH: side = new AxisAlignedBB(0.0, 0.0, 0.0, 1.0, 1.0, thickness); break;
                case WEST: side = new AxisAlignedBB(1.0 - thickness, 0.0, 0.0, 1.0, 1.0, 1.0); break;
                case EAST: side = new AxisAlignedBB(0.0, 0.0, 0.0, thickness, 1.0, 1.0); break;
                default: throw new IllegalStateException();
            }
            // Unions the slabs, so two faces give the smallest box that encloses both rather than
            // an L shape.
            result = result == null ? side : result.func_111270_a(side);
        }
        return result == null ? FULL : result;
    }

    /**
     * Passes each block's current state as both old and new, so only update notifications go out
     * and no state changes; a null world is ignored.
     */
    static void refreshAround(World world, BlockPos pos) {
        if (world == null) return;
        IBlockState self = world.func_180495_p(pos);
        world.func_184138_a(pos, self, self, 3);
        for (EnumFacing facing : EnumFacing.values()) {
            BlockPos neighbour = pos.func_177972_a(facing);
            IBlockState state = world.func_180495_p(neighbour);
            world.func_184138_a(neighbour, state, state, 3);
        }
    }
}
