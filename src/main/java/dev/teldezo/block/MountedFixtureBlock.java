/*
 * Fixture block that mounts against a supporting block face. On placement, FACE and FACING are
 * derived from the clicked side, and placement is refused when nothing sturdy sits behind that
 * side. The other flags keep their defaults here. One block can carry modules on several faces.
 * SurfaceTopology.faceMask supplies the occupied-face bitmask, which drives survival, the outline
 * shape, and whether another surface fixture may share the space. When a neighbor changes shape
 * and the block can no longer survive, updateShape turns it into air. Neighbor changes and removal
 * make the block entity and nearby surface fixtures recompute.
 */
package dev.teldezo.block;

import com.mojang.serialization.MapCodec;

import dev.teldezo.block.entity.FixtureBlockEntity;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.ScheduledTickAccess;
import net.minecraft.world.level.block.BaseEntityBlock;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.Mirror;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.AttachFace;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.level.block.state.properties.EnumProperty;
import net.minecraft.world.level.block.state.properties.IntegerProperty;
import net.minecraft.world.level.material.Fluid;
import net.minecraft.world.level.redstone.Orientation;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

import org.jetbrains.annotations.Nullable;

public class MountedFixtureBlock extends FixtureBlock {
    /**
     * Like the base codec, this rebuilds from properties alone with a pixel count of 1.
     */
    public static final MapCodec<MountedFixtureBlock> CODEC =
            simpleCodec(properties -> new MountedFixtureBlock(1, properties));
    public static final EnumProperty<AttachFace> FACE = BlockStateProperties.ATTACH_FACE;
    public static final EnumProperty<Direction> FACING = BlockStateProperties.HORIZONTAL_FACING;
    public static final BooleanProperty CORNER = BooleanProperty.create("corner");
    public static final BooleanProperty JUNCTION = BooleanProperty.create("junction");
    public static final BooleanProperty VERTICAL = BooleanProperty.create("vertical");
    /**
     * TURN and FOLD each hold a value from 0 to 3.
     */
    public static final IntegerProperty TURN = IntegerProperty.create("turn", 0, 3);
    public static final IntegerProperty FOLD = IntegerProperty.create("fold", 0, 3);

    public MountedFixtureBlock(int logicalPixels, BlockBehaviour.Properties properties) {
        super(logicalPixels, properties);
        // Subclasses that add properties, such as the LED profile, call registerDefaultState again
        // on top of these defaults.
        registerDefaultState(stateDefinition.any()
                .setValue(FACE, AttachFace.FLOOR)
                .setValue(FACING, Direction.NORTH)
                .setValue(CORNER, false)
                .setValue(JUNCTION, false)
                .setValue(VERTICAL, false)
                .setValue(TURN, 0)
                .setValue(FOLD, 0));
    }

    @Override
    protected MapCodec<? extends BaseEntityBlock> codec() {
        return CODEC;
    }

    @Nullable
    @Override
    public BlockState getStateForPlacement(BlockPlaceContext context) {
        // The clicked face is the outward normal of the target surface. Clicking the top of a
        // block gives UP, which becomes FLOOR with the player's horizontal direction as facing;
        // clicking an east side gives EAST, which becomes WALL facing EAST.
        final Direction normal = context.getClickedFace();
        final AttachFace face = normal == Direction.UP ? AttachFace.FLOOR
                : normal == Direction.DOWN ? AttachFace.CEILING : AttachFace.WALL;
        final Direction facing = normal.getAxis().isHorizontal()
                ? normal : context.getHorizontalDirection();
        final BlockState state = defaultBlockState().setValue(FACE, face).setValue(FACING, facing);
        // Returning null cancels placement when the block behind the clicked face cannot hold the
        // fixture.
        return canSupportFace(context.getLevel(), context.getClickedPos(), normal) ? state : null;
    }

    @Override
    protected boolean canSurvive(BlockState state, LevelReader level, BlockPos pos) {
        // The block survives if at least one occupied face still has support; a mask of 0 matches
        // no face, so the block cannot survive.
        final int faces = SurfaceTopology.faceMask(level, pos, state);
        for (final Direction direction : Direction.values()) {
            if ((faces & SurfaceTopology.faceBit(direction)) != 0
                    && canSupportFace(level, pos, direction)) return true;
        }
        return false;
    }

    /**
     * Runs for a shape change in any direction, because survival depends on every occupied face,
     * not just the primary one.
     */
    @Override
    protected BlockState updateShape(final BlockState state, final LevelReader level,
                                     final ScheduledTickAccess ticks,
                                     final BlockPos pos, final Direction direction,
                                     final BlockPos neighborPos, final BlockState neighbor,
                                     final RandomSource random) {
        // Treat survival as a hard world invariant: an unsupported fixture is
        // removed instead of allowed to render as a floating light strip.
        return state.canSurvive(level, pos) ? state : Blocks.AIR.defaultBlockState();
    }

    @Override
    protected void neighborChanged(final BlockState state, final Level level, final BlockPos pos,
                                   final Block neighborBlock, final @Nullable Orientation orientation,
                                   final boolean movedByPiston) {
        // Unsupported faces are pruned before the refresh, so the refresh works from the reduced
        // face set.
        super.neighborChanged(state, level, pos, neighborBlock, orientation, movedByPiston);
        if (level.getBlockEntity(pos) instanceof FixtureBlockEntity fixture) {
            fixture.pruneUnsupportedSurfaceFaces();
            fixture.refreshSurfaceNeighborhood();
        }
    }

    @Override
    protected void affectNeighborsAfterRemoval(final BlockState state, final ServerLevel level,
                                               final BlockPos pos, final boolean movedByPiston) {
        // The loop covers 27 positions including the removed one itself. Old and new states are
        // passed identically, so neighbors are asked to re-render without their state changing.
        super.affectNeighborsAfterRemoval(state, level, pos, movedByPiston);
        // Trigger a state-preserving 3x3x3 refresh so all neighboring surface
        // fixtures recompute their rendering now.
        for (int dx = -1; dx <= 1; dx++) for (int dy = -1; dy <= 1; dy++) {
            for (int dz = -1; dz <= 1; dz++) {
                final BlockPos neighbor = pos.offset(dx, dy, dz);
                final BlockState neighborState = level.getBlockState(neighbor);
                if (SurfaceTopology.isSurfaceFixture(neighborState)) {
                    level.sendBlockUpdated(neighbor, neighborState, neighborState,
                            Block.UPDATE_ALL);
                }
            }
        }
    }

    @Override
    protected boolean canBeReplaced(BlockState state, BlockPlaceContext context) {
        // Only a block item whose default state is a surface fixture may share this space;
        // anything else, or an empty hand, is refused.
        if (!(context.getItemInHand().getItem() instanceof BlockItem item)
                || !SurfaceTopology.isSurfaceFixture(item.getBlock().defaultBlockState())) return false;
        final Direction requestedFace = context.getClickedFace();
        // The new module must still have support behind the clicked face, just as in normal
        // placement.
        if (!canSupportFace(context.getLevel(), context.getClickedPos(), requestedFace)) return false;
        // Surface modules have a face bitmask: allow another module only on a
        // face this block does not already occupy.
        if (context.getLevel().getBlockEntity(context.getClickedPos()) instanceof FixtureBlockEntity existing) {
            // If the UP bit is already set, another module clicked onto UP is refused, while DOWN
            // would be allowed.
            return (existing.surfaceFaces() & SurfaceTopology.faceBit(requestedFace)) == 0;
        }
        // Without a block entity, only the face from the state's primary normal counts as
        // occupied.
        return SurfaceTopology.primaryNormal(state) != requestedFace;
    }

    @Override
    protected boolean canBeReplaced(BlockState state, Fluid fluid) {
        // Fluids never wash the fixture away.
        return false;
    }

    @Override
    protected VoxelShape getShape(BlockState state, BlockGetter level,
                                  BlockPos pos, CollisionContext context) {
        // The outline is the union of one shape per occupied face, with panel faces using the
        // solid slab variant.
        final int faces = SurfaceTopology.faceMask(level, pos, state);
        VoxelShape shape = Shapes.empty();
        for (final Direction face : Direction.values()) {
            if ((faces & SurfaceTopology.faceBit(face)) != 0) {
                shape = Shapes.or(shape, faceShape(face,
                        SurfaceTopology.isPanelFace(level, pos, state, face)));
            }
        }
        // With no face bits set, falls back to the primary normal's shape so the outline is never
        // empty.
        return shape.isEmpty()
                ? faceShape(SurfaceTopology.primaryNormal(state),
                SurfaceTopology.isPanelFace(level, pos, state,
                        SurfaceTopology.primaryNormal(state))) : shape;
    }

    @Override
    protected BlockState rotate(BlockState state, Rotation rotation) {
        // Only FACING turns; FACE stays put, so a floor mount remains a floor mount.
        return state.setValue(FACING, rotation.rotate(state.getValue(FACING)));
    }

    @Override
    protected BlockState mirror(BlockState state, Mirror mirror) {
        // A mirror becomes the rotation that the mirror implies for the current facing.
        return rotate(state, mirror.getRotation(state.getValue(FACING)));
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(FACE, FACING, CORNER, JUNCTION, VERTICAL, TURN, FOLD);
    }

    public static boolean canSupportFace(final LevelReader level, final BlockPos pos, final Direction face) {
        // The support is the block behind the fixture. For UP, which is a floor mount, that is the
        // block below, and its top face center must be sturdy.
        final BlockPos supportPos = pos.relative(face.getOpposite());
        return canSupportCenter(level, supportPos, face);
    }

    /**
     * Panels are full 3-pixel slabs against the support; other faces get a plus-shaped cross of
     * two 4-pixel-wide bars of the same depth. For UP, both sit at y 0 to 3.
     */
    private static VoxelShape faceShape(final Direction face, final boolean panel) {
        if (panel) return switch (face) {
            case DOWN -> box(0, 13, 0, 16, 16, 16);
            case UP -> box(0, 0, 0, 16, 3, 16);
            case NORTH -> box(0, 0, 13, 16, 16, 16);
            case SOUTH -> box(0, 0, 0, 16, 16, 3);
            case WEST -> box(13, 0, 0, 16, 16, 16);
            case EAST -> box(0, 0, 0, 3, 16, 16);
        };
        return switch (face) {
            case DOWN -> Shapes.or(box(0, 13, 6, 16, 16, 10), box(6, 13, 0, 10, 16, 16));
            case UP -> Shapes.or(box(0, 0, 6, 16, 3, 10), box(6, 0, 0, 10, 3, 16));
            case NORTH -> Shapes.or(box(0, 6, 13, 16, 10, 16), box(6, 0, 13, 10, 16, 16));
            case SOUTH -> Shapes.or(box(0, 6, 0, 16, 10, 3), box(6, 0, 0, 10, 16, 3));
            case WEST -> Shapes.or(box(13, 6, 0, 16, 10, 16), box(13, 0, 6, 16, 16, 10));
            case EAST -> Shapes.or(box(0, 6, 0, 3, 10, 16), box(0, 0, 6, 3, 16, 10));
        };
    }
}
