// Plain stand-in for Minecraft: an item type with its use hooks, tooltip hook and host id table.
package net.minecraft.world.item;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Consumer;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.HostIO;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.component.TooltipDisplay;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;

import org.jetbrains.annotations.Nullable;

/**
 * Properties keep only an id and a stack limit; isFoil is always false where vanilla glints
 * enchanted stacks; and an Item built without an id is accepted, later taking a scanned registry
 * id or an unregistered name, where vanilla throws.
 */
public class Item implements ItemLike {
    private static final Map<String, Item> BY_ID = new LinkedHashMap<>();
    public static final Map<Block, Item> BY_BLOCK = new LinkedHashMap<>();

    protected final Properties properties;
    private String hostId;

    public Item(Properties properties) {
        this.properties = properties;
        if (properties.id != null) hostRegister(HostIO.keyId(properties.id), this);
    }

    @Override public Item asItem() { return this; }

    public ItemStack getDefaultInstance() { return new ItemStack(this); }

    public int getMaxStackSize() { return properties.maxStackSize; }

    public InteractionResult useOn(UseOnContext context) { return InteractionResult.PASS; }

    public InteractionResult use(Level level, Player player, InteractionHand hand) { return InteractionResult.PASS; }

    /** NeoForge hook: runs before the block is used; anything but PASS ends the use. */
    public InteractionResult onItemUseFirst(ItemStack stack, UseOnContext context) { return InteractionResult.PASS; }

    public void appendHoverText(ItemStack stack, TooltipContext context, TooltipDisplay display, Consumer<Component> tooltip, TooltipFlag flag) {
    }

    public boolean isFoil(ItemStack stack) { return false; }

    /** The item's id ("namespace:path"). */
    public String hostId() {
        if (hostId == null) {
            String found = HostIO.registryId(this);
            if (found != null) hostRegister(found, this);
        }
        return hostId != null ? hostId : "unregistered:" + getClass().getSimpleName().toLowerCase();
    }

    public static void hostRegister(String id, Item item) {
        item.hostId = id;
        BY_ID.put(id, item);
    }

    @Nullable
    public static Item hostById(String id) {
        String key = id.contains(":") ? id : "minecraft:" + id;
        Item item = BY_ID.get(key);
        if (item == null) {
            HostIO.registryScan();
            item = BY_ID.get(key);
        }
        return item;
    }

    @Override public String toString() { return hostId(); }

    public interface TooltipContext {
    }

    public static class Properties {
        ResourceKey<Item> id;
        int maxStackSize = 64;

        public Properties() {}

        public Properties stacksTo(int max) { this.maxStackSize = max; return this; }
        public Properties setId(ResourceKey<Item> id) { this.id = id; return this; }
    }
}
