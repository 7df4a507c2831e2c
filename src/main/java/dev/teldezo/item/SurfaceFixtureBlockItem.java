/*
 * Places surface fixture blocks and records each placement as a face on the fixture's block
 * entity. A second item used on an existing fixture merges into it instead of replacing it.
 */
package dev.teldezo.item;

import dev.teldezo.block.SurfaceTopology;
import dev.teldezo.block.entity.FixtureBlockEntity;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;

public final class SurfaceFixtureBlockItem extends BlockItem {
    public SurfaceFixtureBlockItem(Block block, Properties properties) { super(block, properties); }

    @Override
    public InteractionResult place(BlockPlaceContext context) {
        // Position and face are taken before super.place runs; the clicked face becomes the new
        // face's normal.
        BlockPos target = context.getClickedPos(); Direction normal = context.getClickedFace();
        InteractionResult result = super.place(context);
        if (
            result.consumesAction()
                && context.getLevel().getBlockEntity(target) instanceof FixtureBlockEntity fixture
        ) {
            // The style flags come from this item's block, not from the block already in the
            // world, so a merge records the new item's style.
            BlockState placedStyle = getBlock().defaultBlockState();
            fixture.addSurfaceFace(
                normal,
                context.getPlayer(),
                SurfaceTopology.isPanel(placedStyle),
                SurfaceTopology.isDiffused(placedStyle)
            );
        }
        return result;
    }

    @Override
    protected boolean placeBlock(BlockPlaceContext context, BlockState state) {
        // A second style item clicking an existing surface fixture adds a face; it must not
        // replace the entire multipart block and silently erase the first style.
        BlockState existing = context.getLevel().getBlockState(context.getClickedPos());
        // Returning true makes super.place treat the use as a placement, so place() still gets a
        // consuming result and adds the face.
        if (SurfaceTopology.isSurfaceFixture(existing)) return true;
        return super.placeBlock(context, state);
    }
}
