// Plain stand-in for NeoForge: a block-state model whose parts depend on the level around the block.
package net.neoforged.neoforge.client.model;

import net.minecraft.client.renderer.block.dispatch.BlockStateModel;

/** Parts come from collectParts(level, pos, state, random, parts); createGeometryKey lets equal geometry be shared. */
public interface DynamicBlockStateModel extends BlockStateModel {
}
