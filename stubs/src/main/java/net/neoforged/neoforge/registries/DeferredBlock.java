// Plain stand-in for NeoForge: a deferred block entry.
package net.neoforged.neoforge.registries;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.world.level.block.Block;

/**
 * Unlike NeoForge's, lacks ItemLike, asItem and toStack.
 */
public class DeferredBlock<B extends Block> extends DeferredHolder<Block, B> {
    protected DeferredBlock(Identifier id) {
        super(Registries.BLOCK, id);
    }

    public static <B extends Block> DeferredBlock<B> createBlock(Identifier id) {
        return new DeferredBlock<>(id);
    }
}
