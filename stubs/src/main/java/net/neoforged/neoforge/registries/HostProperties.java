// Plain stand-in for NeoForge: gives block and item properties their registry id before the value is built.
package net.neoforged.neoforge.registries;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.state.BlockBehaviour;

final class HostProperties {
    static BlockBehaviour.Properties block(Identifier id) {
        return block(id, BlockBehaviour.Properties.of());
    }

    static BlockBehaviour.Properties block(Identifier id, BlockBehaviour.Properties properties) {
        return properties.setId(ResourceKey.create(Registries.BLOCK, id));
    }

    static Item.Properties item(Identifier id, Item.Properties properties) {
        return properties.setId(ResourceKey.create(Registries.ITEM, id));
    }
}
