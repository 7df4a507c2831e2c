package dev.teldezo.block;

import net.minecraft.core.Direction;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Mirror;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.EnumProperty;

/**
 * A one-pixel fixture that throws a beam: moving head, beam light, PAR can or laser, by kind.
 * FACING is the direction the housing points away from its mount (UP for a fixture on the floor),
 * which SpotlightAim and the renderer turn into the housing's rotation.
 */
public final class SpotlightBlock extends FixtureBlock {
    public static final EnumProperty<Direction> FACING = BlockStateProperties.FACING;

    private final SpotlightKind kind;

    public SpotlightBlock(final SpotlightKind kind, final BlockBehaviour.Properties properties) {
        super(1, properties);
        this.kind = kind;
        registerDefaultState(stateDefinition.any().setValue(FACING, Direction.UP));
    }

    public SpotlightKind kind() {
        return kind;
    }

    @Override
    public BlockState getStateForPlacement(final BlockPlaceContext context) {
        // The clicked face is the normal pointing away from the support, so a spotlight placed on
        // a ceiling hangs down and one placed on a wall points out of it.
        return defaultBlockState().setValue(FACING, context.getClickedFace());
    }

    @Override
    protected BlockState rotate(final BlockState state, final Rotation rotation) {
        return state.setValue(FACING, rotation.rotate(state.getValue(FACING)));
    }

    @Override
    protected BlockState mirror(final BlockState state, final Mirror mirror) {
        return rotate(state, mirror.getRotation(state.getValue(FACING)));
    }

    @Override
    protected void createBlockStateDefinition(final StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(FACING);
    }
}
