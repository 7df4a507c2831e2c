// Plain stand-in for Minecraft: an item, a count and data components (custom data is saved with the stack).
package net.minecraft.world.item;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.Level;

import org.jetbrains.annotations.Nullable;

/**
 * Each stack's component map holds only what was set on it, not vanilla's item prototype defaults,
 * so get returns null for components the item would supply and the stack limit comes from
 * Item.getMaxStackSize; hostSave and hostLoad keep only id, count and custom data, where vanilla's
 * codec saves every changed component.
 */
public final class ItemStack {
    public static final ItemStack EMPTY = new ItemStack((Item) null, 0);

    @Nullable
    private final Item item;
    private int count;
    private final Map<DataComponentType<?>, Object> components = new LinkedHashMap<>();

    public ItemStack(ItemLike item) { this(item, 1); }

    public ItemStack(ItemLike item, int count) {
        this.item = item == null ? null : item.asItem();
        this.count = count;
    }

    public boolean isEmpty() { return this == EMPTY || item == null || item == Items.AIR || count <= 0; }

    public Item getItem() { return isEmpty() ? Items.AIR : item; }

    public int getCount() { return isEmpty() ? 0 : count; }

    public void setCount(int count) { if (this != EMPTY) this.count = count; }

    public void grow(int amount) { setCount(count + amount); }

    public void shrink(int amount) { grow(-amount); }

    public void consume(int amount, @Nullable LivingEntity entity) {
        if (!(entity instanceof Player player) || !player.isCreative()) shrink(amount);
    }

    public int getMaxStackSize() { return isEmpty() ? 64 : item.getMaxStackSize(); }

    public ItemStack copy() { return copyWithCount(getCount()); }

    public ItemStack copyWithCount(int count) {
        if (isEmpty()) return EMPTY;
        ItemStack copy = new ItemStack(item, count);
        copy.components.putAll(components);
        return copy;
    }

    @SuppressWarnings("unchecked")
    @Nullable
    public <T> T get(DataComponentType<? extends T> type) { return (T) components.get(type); }

    public <T> T getOrDefault(DataComponentType<? extends T> type, T fallback) {
        T value = get(type);
        return value != null ? value : fallback;
    }

    @SuppressWarnings("unchecked")
    @Nullable
    public <T> T set(DataComponentType<T> type, @Nullable T value) {
        if (this == EMPTY) return null;
        return (T) (value == null ? components.remove(type) : components.put(type, value));
    }

    @SuppressWarnings("unchecked")
    @Nullable
    public <T> T remove(DataComponentType<? extends T> type) { return (T) components.remove(type); }

    public InteractionResult useOn(UseOnContext context) { return getItem().useOn(context); }

    public InteractionResult use(Level level, Player player, InteractionHand hand) { return getItem().use(level, player, hand); }

    public static boolean isSameItemSameComponents(ItemStack a, ItemStack b) {
        return a.getItem() == b.getItem() && a.components.equals(b.components);
    }

    /** The stack as {id, count, custom_data?}. */
    public CompoundTag hostSave() {
        CompoundTag tag = new CompoundTag();
        tag.putString("id", getItem().hostId());
        tag.putInt("count", getCount());
        CustomData data = get(DataComponents.CUSTOM_DATA);
        if (data != null && !data.isEmpty()) tag.put("custom_data", data.copyTag());
        return tag;
    }

    public static ItemStack hostLoad(CompoundTag tag) {
        Item item = Item.hostById(tag.getStringOr("id", "minecraft:air"));
        if (item == null) return EMPTY;
        ItemStack stack = new ItemStack(item, tag.getIntOr("count", 1));
        tag.getCompound("custom_data").ifPresent(data -> stack.set(DataComponents.CUSTOM_DATA, CustomData.of(data)));
        return stack;
    }

    @Override
    public String toString() {
        if (isEmpty()) return "0 minecraft:air";
        CustomData data = get(DataComponents.CUSTOM_DATA);
        return getCount() + " " + item.hostId() + (data != null && !data.isEmpty() ? " " + data.copyTag() : "");
    }
}
