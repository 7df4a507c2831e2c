// Plain stand-in for Minecraft: the overridable block hooks (use, shape, neighbour, redstone, removal) and Block.Properties.
package net.minecraft.world.level.block.state;

import java.util.function.Function;
import java.util.function.ToIntFunction;

import com.mojang.serialization.MapCodec;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.ScheduledTickAccess;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Mirror;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.material.Fluid;
import net.minecraft.world.level.material.MapColor;
import net.minecraft.world.level.redstone.Orientation;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

import org.jetbrains.annotations.Nullable;

public abstract class BlockBehaviour {
    protected final Properties properties;
    protected final boolean hasCollision;

    protected BlockBehaviour(Properties properties) {
        this.properties = properties;
        this.hasCollision = properties.hasCollision;
    }

    public Properties properties() { return properties; }

    /** The block's codec; the host never serialises blocks through it. */
    protected abstract MapCodec<? extends Block> codec();

    /** Builds a codec for a block made from properties alone (the host only needs a value to return). */
    public static <B extends Block> MapCodec<B> simpleCodec(Function<Properties, B> factory) {
        return net.minecraft.server.HostIO.blockCodec(factory);
    }

    protected InteractionResult useItemOn(ItemStack stack, BlockState state, Level level, BlockPos pos, Player player,
                                          InteractionHand hand, BlockHitResult hit) {
        return InteractionResult.TRY_WITH_EMPTY_HAND;
    }

    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player, BlockHitResult hit) {
        return InteractionResult.PASS;
    }

    protected BlockState updateShape(BlockState state, LevelReader level, ScheduledTickAccess ticks, BlockPos pos,
                                     Direction direction, BlockPos neighborPos, BlockState neighbor, RandomSource random) {
        return state;
    }

    protected void neighborChanged(BlockState state, Level level, BlockPos pos, Block neighborBlock,
                                   @Nullable Orientation orientation, boolean movedByPiston) {
    }

    protected void affectNeighborsAfterRemoval(BlockState state, ServerLevel level, BlockPos pos, boolean movedByPiston) {
    }

    protected void onPlace(BlockState state, Level level, BlockPos pos, BlockState oldState, boolean movedByPiston) {
    }

    protected void tick(BlockState state, ServerLevel level, BlockPos pos, RandomSource random) {
    }

    protected boolean canSurvive(BlockState state, LevelReader level, BlockPos pos) {
        return true;
    }

    protected boolean canBeReplaced(BlockState state, BlockPlaceContext context) {
        return properties.replaceable && (context.getItemInHand().isEmpty()
                || context.getItemInHand().getItem() != ((Block) this).asItem());
    }

    protected boolean canBeReplaced(BlockState state, Fluid fluid) {
        return properties.replaceable || !state.isSolid();
    }

    protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        return properties.air ? Shapes.empty() : Shapes.block();
    }

    protected BlockState rotate(BlockState state, Rotation rotation) { return state; }

    protected BlockState mirror(BlockState state, Mirror mirror) { return state; }

    protected RenderShape getRenderShape(BlockState state) {
        return properties.air ? RenderShape.INVISIBLE : RenderShape.MODEL;
    }

    protected int getSignal(BlockState state, BlockGetter level, BlockPos pos, Direction direction) { return 0; }

    protected int getDirectSignal(BlockState state, BlockGetter level, BlockPos pos, Direction direction) { return 0; }

    public static class Properties {
        ResourceKey<Block> id;
        ToIntFunction<BlockState> lightEmission = state -> 0;
        boolean hasCollision = true;
        boolean canOcclude = true;
        boolean replaceable;
        boolean air;
        boolean noLootTable;
        boolean isRedstoneConductor = true;

        protected Properties() {}

        public static Properties of() { return new Properties(); }

        public Properties setId(ResourceKey<Block> id) { this.id = id; return this; }
        public ResourceKey<Block> id() { return id; }
        /**
         * mapColor, strength and sound ignore their arguments in this stub, so colour, destroy
         * time, resistance and sound are not kept as they are in Minecraft.
         */
        public Properties mapColor(MapColor color) { return this; }
        public Properties strength(float destroyTime, float resistance) { return this; }
        public Properties strength(float strength) { return this; }
        public Properties sound(SoundType sound) { return this; }
        public Properties lightLevel(ToIntFunction<BlockState> emission) { this.lightEmission = emission; return this; }
        /**
         * Also clears the redstone-conductor flag, which Minecraft's noOcclusion leaves alone.
         */
        public Properties noOcclusion() { this.canOcclude = false; this.isRedstoneConductor = false; return this; }
        /**
         * Also clears the redstone-conductor flag, which Minecraft's noCollision leaves alone.
         */
        public Properties noCollision() { this.hasCollision = false; this.canOcclude = false; this.isRedstoneConductor = false; return this; }
        /**
         * Also sets replaceable, no collision, no occlusion and no conductor; Minecraft's air()
         * sets only the air flag.
         */
        public Properties air() { this.air = true; this.replaceable = true; this.hasCollision = false; this.canOcclude = false; this.isRedstoneConductor = false; return this; }
        /**
         * Takes one boolean for all states, where Minecraft takes a predicate on state, level and
         * position.
         */
        public Properties isRedstoneConductor(boolean conductor) { this.isRedstoneConductor = conductor; return this; }

        public ToIntFunction<BlockState> getLightEmission() { return lightEmission; }
        public boolean hasCollision() { return hasCollision; }
        public boolean canOcclude() { return canOcclude; }
        public boolean isAir() { return air; }
        public boolean isRedstoneConductor() { return isRedstoneConductor; }
        public boolean hasNoLootTable() { return noLootTable; }
    }
}
