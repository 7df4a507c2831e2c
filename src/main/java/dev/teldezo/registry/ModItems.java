/*
 * Creates one item for each block in ModBlocks.ALL_REGISTERED, plus five tool items, all in the
 * "teldezo" item register, and keeps the block items by id path. The static initializer does all
 * registration when the class loads. Fixture-shaped blocks get a SurfaceFixtureBlockItem and every
 * other block gets a plain block item. all() builds the item list handed out, leaving out legacy
 * block items.
 */
package dev.teldezo.registry;

import dev.teldezo.item.MappingWandItem;
import dev.teldezo.item.PointWandItem;
import dev.teldezo.item.ProgramCardItem;
import dev.teldezo.item.RgbRemoteItem;
import dev.teldezo.item.SurfaceFixtureBlockItem;
import dev.teldezo.item.SurfaceWrenchItem;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Supplier;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.neoforged.neoforge.registries.DeferredItem;
import net.neoforged.neoforge.registries.DeferredRegister;

public final class ModItems {
    public static final DeferredRegister.Items REGISTER = DeferredRegister.createItems("teldezo");
    /**
     * Keyed by the block's id path, and as a LinkedHashMap it keeps registration order, which
     * all() passes on. This field and REGISTER sit above the static block because static fields
     * initialize in textual order, and the block would otherwise find them null.
     */
    public static final Map<String, DeferredItem<BlockItem>> BLOCK_ITEMS = new LinkedHashMap<>();
    public static final DeferredItem<MappingWandItem> MAPPING_WAND;
    public static final DeferredItem<PointWandItem> POINT_WAND;
    public static final DeferredItem<RgbRemoteItem> RGB_REMOTE;
    public static final DeferredItem<ProgramCardItem> PROGRAM_CARD;
    public static final DeferredItem<SurfaceWrenchItem> SURFACE_WRENCH;

    private ModItems() {
    }

    /**
     * Gives block items in registration order, minus legacy ones, followed by the five tools. The
     * legacy set is rebuilt on every call. A block listed in LEGACY_LIGHTS still has its item
     * registered and is only absent from this list.
     */
    public static Iterable<? extends Supplier<? extends Item>> all() {
        // Block items of legacy lights and utilities are left out
        Set<String> legacy = Stream.concat(ModBlocks.LEGACY_LIGHTS.stream(), ModBlocks.LEGACY_UTILITIES.stream())
                .map(block -> block.getId().getPath())
                .collect(Collectors.toSet());
        List<Supplier<? extends Item>> items = BLOCK_ITEMS.entrySet().stream()
                .filter(entry -> !legacy.contains(entry.getKey()))
                .map(Map.Entry::getValue)
                .collect(Collectors.toCollection(ArrayList::new));
        items.add(MAPPING_WAND);
        items.add(POINT_WAND);
        items.add(RGB_REMOTE);
        items.add(PROGRAM_CARD);
        items.add(SURFACE_WRENCH);
        return items;
    }

    static {
        ModBlocks.ALL_REGISTERED.forEach(block -> {
            String name = block.getId().getPath();
            // A path such as rgb_panel takes the fixture branch. block.get() sits inside the
            // factory, so the block is only resolved when the item is actually built.
            DeferredItem<BlockItem> item = isSurfaceFixture(name)
                    ? REGISTER.registerItem(name, properties -> new SurfaceFixtureBlockItem(block.get(), properties))
                    : REGISTER.registerSimpleBlockItem(name, block);
            BLOCK_ITEMS.put(name, item);
        });
        // The wands, remote and wrench stack to 1, and program cards stack to 16.
        MAPPING_WAND = REGISTER.registerItem("mapping_wand", MappingWandItem::new, () -> new Item.Properties().stacksTo(1));
        POINT_WAND = REGISTER.registerItem("point_wand", PointWandItem::new, () -> new Item.Properties().stacksTo(1));
        RGB_REMOTE = REGISTER.registerItem("rgb_remote", RgbRemoteItem::new, () -> new Item.Properties().stacksTo(1));
        PROGRAM_CARD = REGISTER.registerItem("program_card", ProgramCardItem::new, () -> new Item.Properties().stacksTo(16));
        SURFACE_WRENCH = REGISTER.registerItem("surface_wrench", SurfaceWrenchItem::new, () -> new Item.Properties().stacksTo(1));
    }

    /**
     * Matches exact names or the suffix: blue_led_profile matches, while a bare led_profile does
     * not, since it lacks the leading underscore.
     */
    private static boolean isSurfaceFixture(String name) {
        return name.equals("surface_strip") || name.equals("corner_strip")
                || name.equals("diffused_surface_strip") || name.equals("diffused_corner_strip")
                || name.equals("rgb_panel") || name.equals("diffused_rgb_panel")
                || name.equals("rgb_string_lights") || name.endsWith("_led_profile");
    }
}
