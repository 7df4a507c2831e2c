// Plain stand-in for Minecraft: one block with concrete property values; forwards the block hooks for the level.
package net.minecraft.world.level.block.state;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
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
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.redstone.Orientation;
import net.minecraft.world.phys.BlockHitResult;

import org.jetbrains.annotations.Nullable;

public class BlockState extends StateHolder<Block, BlockState> {
    public BlockState(Block owner, StateDefinition<Block, BlockState> definition, List<Comparable<?>> values) {
        super(owner, definition, values);
    }

    public Block getBlock() { return owner; }
    public boolean is(Block block) { return owner == block; }
    public boolean isAir() { return owner.properties().isAir(); }
    public boolean hasBlockEntity() { return owner instanceof EntityBlock; }
    /**
     * Read from the collision and occlusion flags here; Minecraft derives it from the size of the
     * collision shape.
     */
    public boolean isSolid() { return !isAir() && owner.properties().hasCollision() && owner.properties().canOcclude(); }
    /**
     * Uses only the collision flag, where Minecraft requires a solid state.
     */
    public boolean blocksMotion() { return !isAir() && owner.properties().hasCollision(); }
    /**
     * Level and position are ignored; the answer is the block's fixed flag.
     */
    public boolean isRedstoneConductor(BlockGetter level, BlockPos pos) { return !isAir() && owner.properties().isRedstoneConductor(); }

    /** Position-aware light (the mod's fixtures read it from their block entity). */
    public int getLightEmission(BlockGetter level, BlockPos pos) { return owner.getLightEmission(this, level, pos); }

    public boolean canSurvive(LevelReader level, BlockPos pos) { return owner.canSurvive(this, level, pos); }

    public BlockState updateShape(LevelReader level, ScheduledTickAccess ticks, BlockPos pos, Direction direction,
                                  BlockPos neighborPos, BlockState neighbor, RandomSource random) {
        return owner.updateShape(this, level, ticks, pos, direction, neighborPos, neighbor, random);
    }

    public void handleNeighborChanged(Level level, BlockPos pos, Block neighborBlock, @Nullable Orientation orientation, boolean movedByPiston) {
        owner.neighborChanged(this, level, pos, neighborBlock, orientation, movedByPiston);
    }

    public void affectNeighborsAfterRemoval(ServerLevel level, BlockPos pos, boolean movedByPiston) {
        owner.affectNeighborsAfterRemoval(this, level, pos, movedByPiston);
    }

    public void onPlace(Level level, BlockPos pos, BlockState oldState, boolean movedByPiston) {
        owner.onPlace(this, level, pos, oldState, movedByPiston);
    }

    public void tick(ServerLevel level, BlockPos pos, RandomSource random) { owner.tick(this, level, pos, random); }

    public InteractionResult useItemOn(ItemStack stack, Level level, Player player, InteractionHand hand, BlockHitResult hit) {
        return owner.useItemOn(stack, this, level, hit.getBlockPos(), player, hand, hit);
    }

    public InteractionResult useWithoutItem(Level level, Player player, BlockHitResult hit) {
        return owner.useWithoutItem(this, level, hit.getBlockPos(), player, hit);
    }

    public boolean canBeReplaced(BlockPlaceContext context) { return owner.canBeReplaced(this, context); }

    public int getSignal(BlockGetter level, BlockPos pos, Direction direction) { return owner.getSignal(this, level, pos, direction); }
    public int getDirectSignal(BlockGetter level, BlockPos pos, Direction direction) { return owner.getDirectSignal(this, level, pos, direction); }

    @Override
    public String toString() { return owner.hostId() + propertiesText(); }
}
