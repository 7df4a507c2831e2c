// Plain stand-in for NeoForge: a deferred item entry.
package net.neoforged.neoforge.registries;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.Item;

/**
 * Unlike NeoForge's, lacks ItemLike, asItem and toStack.
 */
public class DeferredItem<I extends Item> extends DeferredHolder<Item, I> {
    protected DeferredItem(Identifier id) {
        super(Registries.ITEM, id);
    }

    public static <I extends Item> DeferredItem<I> createItem(Identifier id) {
        return new DeferredItem<>(id);
    }
}
