package dev.teldezo.block;

import com.mojang.serialization.MapCodec;

import dev.teldezo.domain.network.CableTier;
import dev.teldezo.network.LoadedControllerIndex;
import dev.teldezo.network.WorldNetworkScanner;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.ScheduledTickAccess;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

/**
 * A cable segment. The scanner walks cables by plain adjacency; the six connection properties only
 * show which neighbours are network nodes, so the model draws an arm toward each of them.
 */
public final class CableBlock extends Block {
    /**
     * The codec always rebuilds a copper cable, because the tier is not part of the codec.
     */
    public static final MapCodec<CableBlock> CODEC = simpleCodec(properties -> new CableBlock(CableTier.COPPER, properties));
    public static final BooleanProperty DOWN = BooleanProperty.create("down");
    public static final BooleanProperty UP = BooleanProperty.create("up");
    public static final BooleanProperty NORTH = BooleanProperty.create("north");
    public static final BooleanProperty SOUTH = BooleanProperty.create("south");
    public static final BooleanProperty WEST = BooleanProperty.create("west");
    public static final BooleanProperty EAST = BooleanProperty.create("east");
    /**
     * Indexed by Direction ordinal: DOWN, UP, NORTH, SOUTH, WEST, EAST.
     */
    private static final BooleanProperty[] CONNECTIONS = {DOWN, UP, NORTH, SOUTH, WEST, EAST};
    /**
     * One shape per connection mask (bit = Direction ordinal): a 4-pixel core (6 to 10) plus a
     * 4-pixel-wide arm out to each connected face.
     */
    private static final VoxelShape[] SHAPES = new VoxelShape[1 << 6];

    static {
        final VoxelShape core = box(6, 6, 6, 10, 10, 10);
        final VoxelShape[] arms = {
                box(6, 0, 6, 10, 6, 10),
                box(6, 10, 6, 10, 16, 10),
                box(6, 6, 0, 10, 10, 6),
                box(6, 6, 10, 10, 10, 16),
                box(0, 6, 6, 6, 10, 10),
                box(10, 6, 6, 16, 10, 10)
        };
        for (int mask = 0; mask < SHAPES.length; mask++) {
            VoxelShape shape = core;
            for (int side = 0; side < arms.length; side++) {
                if ((mask & (1 << side)) != 0) shape = Shapes.or(shape, arms[side]);
            }
            SHAPES[mask] = shape;
        }
    }

    private final CableTier tier;

    public CableBlock(final CableTier tier, final BlockBehaviour.Properties properties) {
        super(properties);
        this.tier = tier;
        BlockState state = stateDefinition.any();
        for (final BooleanProperty connection : CONNECTIONS) state = state.setValue(connection, false);
        registerDefaultState(state);
    }

    public CableTier tier() {
        return tier;
    }

    public static BooleanProperty connection(final Direction direction) {
        return CONNECTIONS[direction.ordinal()];
    }

    /**
     * Sets each connection from whether the neighbour on that side is a block the network scanner
     * treats as a node. Placement, shape updates and the chunk-load migration all use this, so
     * they always agree. A state of another block is returned unchanged.
     */
    public static BlockState refreshConnections(final BlockState state, final BlockGetter level, final BlockPos pos) {
        if (!(state.getBlock() instanceof CableBlock)) return state;
        BlockState refreshed = state;
        for (final Direction direction : Direction.values()) {
            final Block neighbor = level.getBlockState(pos.relative(direction)).getBlock();
            refreshed = refreshed.setValue(connection(direction), WorldNetworkScanner.isNetworkNode(neighbor));
        }
        return refreshed;
    }

    @Override
    protected MapCodec<? extends Block> codec() {
        return CODEC;
    }

    @Override
    public BlockState getStateForPlacement(final BlockPlaceContext context) {
        return refreshConnections(defaultBlockState(), context.getLevel(), context.getClickedPos());
    }

    @Override
    protected BlockState updateShape(final BlockState state, final LevelReader level,
                                     final ScheduledTickAccess ticks,
                                     final BlockPos pos, final Direction direction,
                                     final BlockPos neighborPos, final BlockState neighbor,
                                     final RandomSource random) {
        return refreshConnections(state, level, pos);
    }

    @Override
    protected void affectNeighborsAfterRemoval(final BlockState state, final ServerLevel level,
                                               final BlockPos pos, final boolean movedByPiston) {
        super.affectNeighborsAfterRemoval(state, level, pos, movedByPiston);
        // A cut cable can strand fixtures or put them out of range; rescan now rather than on the
        // next periodic scan.
        LoadedControllerIndex.requestScansNear(level, pos, 512);
    }

    @Override
    protected VoxelShape getShape(final BlockState state, final BlockGetter level,
                                  final BlockPos pos, final CollisionContext context) {
        int mask = 0;
        for (final Direction direction : Direction.values()) {
            if (state.getValue(connection(direction))) mask |= 1 << direction.ordinal();
        }
        return SHAPES[mask];
    }

    @Override
    protected void createBlockStateDefinition(final StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(DOWN, UP, NORTH, SOUTH, WEST, EAST);
    }
}
