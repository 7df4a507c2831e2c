/*
 * Creates and registers every block and item under one mod creative tab, and keeps them in static
 * fields and lists that other code reads. bootstrap must run first: it fills the named fields in a
 * fixed order, funnels each block through add (and fixtures also into FIXTURES), then gives every
 * collected block an item and stores those items by name in BLOCK_ITEMS. The lookup helpers
 * surfaceItems and isControllerItem resolve through BLOCK_ITEMS by the same name strings, so they
 * only return real items once bootstrap has finished.
 */
package dev.teldezo.legacy;

import dev.teldezo.domain.network.CableTier;
import dev.teldezo.domain.network.ControllerMode;
import dev.teldezo.domain.network.ControllerTier;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.block.Block;
import net.minecraft.block.material.Material;
import net.minecraft.creativetab.CreativeTabs;
import net.minecraft.init.Items;
import net.minecraft.item.Item;
import net.minecraft.item.ItemBlock;
import net.minecraft.item.ItemStack;

final class LegacyContent {
    static final CreativeTabs TAB = new CreativeTabs("teldezo") {
        public ItemStack func_78016_d() {
            // TAB is built when the class loads, before bootstrap assigns BASIC_CONTROLLER, so the
            // icon falls back to a vanilla item until the controller exists; the choice is made on
            // each call, not cached.
            return new ItemStack(BASIC_CONTROLLER == null ? Items.field_151137_ax : Item.func_150898_a(BASIC_CONTROLLER));
        }
    };
    /**
     * All named block and item fields stay null until bootstrap runs and are never reassigned
     * afterwards.
     */
    static LegacySurfaceFixtureBlock SURFACE_STRIP;
    static LegacySurfaceFixtureBlock CORNER_STRIP;
    static LegacySurfaceFixtureBlock DIFFUSED_SURFACE_STRIP;
    static LegacySurfaceFixtureBlock DIFFUSED_CORNER_STRIP;
    static LegacySurfaceFixtureBlock RGB_PANEL;
    static LegacySurfaceFixtureBlock DIFFUSED_RGB_PANEL;
    static LegacyFixtureBlock RGB_REDSTONE_LAMP;
    static LegacyFixtureBlock RGB_LANTERN;
    static LegacyRgbGlassBlock RGB_GLASS;
    static LegacyLightPillarBlock RGB_LIGHT_PILLAR;
    static LegacySurfaceFixtureBlock RGB_STRING_LIGHTS;
    static LegacySpotlightBlock RGB_MOVING_HEAD;
    static LegacySpotlightBlock RGB_BEAM_LIGHT;
    static LegacySpotlightBlock RGB_PAR_CAN;
    static LegacySpotlightBlock RGB_LASER;
    static LegacyLedProfileBlock IRON_LED_PROFILE;
    static LegacyLedProfileBlock COPPER_LED_PROFILE;
    static LegacyLedProfileBlock DEEPSLATE_BRICK_LED_PROFILE;
    static LegacyLedProfileBlock QUARTZ_LED_PROFILE;
    static LegacyCableBlock COPPER_RGB_CABLE;
    static LegacyCableBlock SHIELDED_RGB_CABLE;
    static LegacyCableBlock PHOTONIC_RGB_CABLE;
    static LegacyControllerBlock BASIC_CONTROLLER;
    static LegacyControllerBlock ADVANCED_CONTROLLER;
    static LegacyControllerBlock SHOW_CONTROLLER;
    static LegacyControllerBlock CREATIVE_CONTROLLER;
    static LegacyControllerBlock SCREEN_CONTROLLER;
    static LegacyControllerBlock SMART_HOME_CONTROLLER;
    static LegacyControllerBlock WIRELESS_SMART_HOME_CONTROLLER;
    static LegacyRackBlock CONTROLLER_SERVER_RACK;
    static Block RGB_REPEATER;
    static LegacyPowerBlock POWER_INJECTOR;
    static LegacyRedstoneBlock REDSTONE_INTERFACE;
    static LegacyMappingWand MAPPING_WAND;
    static LegacyPointWand POINT_WAND;
    static LegacyRemote RGB_REMOTE;
    static LegacyProgramCard PROGRAM_CARD;
    static LegacySurfaceWrench SURFACE_WRENCH;
    /**
     * BLOCKS holds every block in bootstrap call order; FIXTURES is the subset made through
     * surface, fixture, profile or addFixture; ITEMS holds block items first, then the standalone
     * tools.
     */
    static final List<Block> BLOCKS = new ArrayList<Block>();
    static final List<Block> FIXTURES = new ArrayList<Block>();
    static final List<Item> ITEMS = new ArrayList<Item>();
    /**
     * Insertion-ordered map from registry path to the block's item; it is filled by the loop in
     * bootstrap and read by surfaceItems and isControllerItem.
     */
    static final Map<String, ItemBlock> BLOCK_ITEMS = new LinkedHashMap<String, ItemBlock>();
    /**
     * Set at the start of bootstrap rather than the end, so a second call returns at once even if
     * the first one threw partway.
     */
    private static boolean bootstrapped;

    /**
     * Synchronized together with the flag so that concurrent callers cannot register the same
     * content twice.
     */
    static synchronized void bootstrap() {
        if (bootstrapped) return;
        bootstrapped = true;
        SURFACE_STRIP = surface("surface_strip", 8, false, false);
        CORNER_STRIP = surface("corner_strip", 8, false, false);
        DIFFUSED_SURFACE_STRIP = surface("diffused_surface_strip", 8, true, false);
        DIFFUSED_CORNER_STRIP = surface("diffused_corner_strip", 8, true, false);
        RGB_PANEL = surface("rgb_panel", 16, false, true);
        DIFFUSED_RGB_PANEL = surface("diffused_rgb_panel", 16, true, true);
        RGB_REDSTONE_LAMP = fixture("rgb_redstone_lamp", 1);
        RGB_LANTERN = fixture("rgb_lantern", 1);
        RGB_GLASS = addFixture(new LegacyRgbGlassBlock(), "rgb_glass");
        RGB_LIGHT_PILLAR = addFixture(new LegacyLightPillarBlock(), "rgb_light_pillar");
        RGB_STRING_LIGHTS = surface("rgb_string_lights", 4, false, false);
        RGB_MOVING_HEAD = addFixture(new LegacySpotlightBlock(LegacySpotlightKind.MOVING_HEAD), "rgb_moving_head");
        RGB_BEAM_LIGHT = addFixture(new LegacySpotlightBlock(LegacySpotlightKind.BEAM), "rgb_beam_light");
        RGB_PAR_CAN = addFixture(new LegacySpotlightBlock(LegacySpotlightKind.PAR), "rgb_par_can");
        RGB_LASER = addFixture(new LegacySpotlightBlock(LegacySpotlightKind.LASER), "rgb_laser");
        IRON_LED_PROFILE = profile("iron_led_profile");
        COPPER_LED_PROFILE = profile("copper_led_profile");
        DEEPSLATE_BRICK_LED_PROFILE = profile("deepslate_brick_led_profile");
        QUARTZ_LED_PROFILE = profile("quartz_led_profile");
        COPPER_RGB_CABLE = add(new LegacyCableBlock(CableTier.COPPER), "copper_rgb_cable");
        SHIELDED_RGB_CABLE = add(new LegacyCableBlock(CableTier.SHIELDED), "shielded_rgb_cable");
        PHOTONIC_RGB_CABLE = add(new LegacyCableBlock(CableTier.PHOTONIC), "photonic_rgb_cable");
        BASIC_CONTROLLER = add(new LegacyControllerBlock(ControllerTier.BASIC), "basic_controller");
        ADVANCED_CONTROLLER = add(new LegacyControllerBlock(ControllerTier.ADVANCED), "advanced_controller");
        SHOW_CONTROLLER = add(new LegacyControllerBlock(ControllerTier.SHOW), "show_controller");
        // These four controllers share the SHOW tier and differ from show_controller only by mode.
        CREATIVE_CONTROLLER = add(new LegacyControllerBlock(ControllerTier.SHOW, ControllerMode.CREATIVE), "creative_controller");
        SCREEN_CONTROLLER = add(new LegacyControllerBlock(ControllerTier.SHOW, ControllerMode.SCREEN), "screen_controller");
        SMART_HOME_CONTROLLER = add(new LegacyControllerBlock(ControllerTier.SHOW, ControllerMode.SMART_HOME), "smart_home_controller");
        WIRELESS_SMART_HOME_CONTROLLER = add(new LegacyControllerBlock(ControllerTier.SHOW, ControllerMode.WIRELESS_SMART_HOME), "wireless_smart_home_controller");
        CONTROLLER_SERVER_RACK = add(new LegacyRackBlock(), "controller_server_rack");
        RGB_REPEATER = add(new LegacyNetworkBlock(Material.field_151573_f), "rgb_repeater");
        POWER_INJECTOR = add(new LegacyPowerBlock(), "power_injector");
        REDSTONE_INTERFACE = add(new LegacyRedstoneBlock(), "redstone_interface");
        // Runs after every add call, so each block in BLOCKS, fixtures and network blocks alike,
        // gets exactly one item.
        for (Block block : BLOCKS) {
            // The key is the path of the registry name set in add, which matches the strings used
            // by the lookups below.
            String name = block.getRegistryName().func_110623_a();
            // Same test as isSurface: surface fixtures get a LegacySurfaceItem and every other
            // block gets a plain ItemBlock.
            ItemBlock item = block instanceof LegacyFixtureBlock && ((LegacyFixtureBlock)block).surface()
                    ? new LegacySurfaceItem((LegacyFixtureBlock)block)
                    : new ItemBlock(block);
            registerItem(item, name);
            BLOCK_ITEMS.put(name, item);
        }
        MAPPING_WAND = registerItem(new LegacyMappingWand(), "mapping_wand");
        POINT_WAND = registerItem(new LegacyPointWand(), "point_wand");
        RGB_REMOTE = registerItem(new LegacyRemote(), "rgb_remote");
        PROGRAM_CARD = registerItem(new LegacyProgramCard(), "program_card");
        SURFACE_WRENCH = registerItem(new LegacySurfaceWrench(), "surface_wrench");
    }

    /**
     * Builds a new array of 13 entries in this fixed order on each call; before bootstrap every
     * entry is null.
     */
    static Item[] surfaceItems() {
        return new Item[] {BLOCK_ITEMS.get("surface_strip"), BLOCK_ITEMS.get("corner_strip"), BLOCK_ITEMS.get("diffused_surface_strip"), BLOCK_ITEMS.get("diffused_corner_strip"), BLOCK_ITEMS.get("rgb_panel"), BLOCK_ITEMS.get("diffused_rgb_panel"), BLOCK_ITEMS.get("rgb_glass"), BLOCK_ITEMS.get("rgb_light_pillar"), BLOCK_ITEMS.get("rgb_string_lights"), BLOCK_ITEMS.get("iron_led_profile"), BLOCK_ITEMS.get("copper_led_profile"), BLOCK_ITEMS.get("deepslate_brick_led_profile"), BLOCK_ITEMS.get("quartz_led_profile")};
    }

    /**
     * Is false for null and for any block that is not a LegacyFixtureBlock.
     */
    static boolean isSurface(Block block) {
        return block instanceof LegacyFixtureBlock && ((LegacyFixtureBlock)block).surface();
    }

    static boolean isNetworkBlock(Block block) {
        return block instanceof LegacyNetworkConnectable;
    }

    /**
     * Compares by identity against the seven controller items. Before bootstrap every lookup
     * yields null, so only a null argument would match.
     */
    static boolean isControllerItem(Item item) {
        return item == BLOCK_ITEMS.get("basic_controller")
                || item == BLOCK_ITEMS.get("advanced_controller")
                || item == BLOCK_ITEMS.get("show_controller")
                || item == BLOCK_ITEMS.get("creative_controller")
                || item == BLOCK_ITEMS.get("screen_controller")
                || item == BLOCK_ITEMS.get("smart_home_controller")
                || item == BLOCK_ITEMS.get("wireless_smart_home_controller");
    }

    /**
     * Registers through add and then appends to FIXTURES directly, the same two steps that
     * addFixture performs.
     */
    private static LegacySurfaceFixtureBlock surface(String name, int pixels, boolean diffused, boolean panel) {
        LegacySurfaceFixtureBlock result = add(new LegacySurfaceFixtureBlock(pixels, diffused, panel), name);
        FIXTURES.add(result);
        return result;
    }

    private static LegacyFixtureBlock fixture(String name, int pixels) {
        return addFixture(new LegacyFixtureBlock(pixels), name);
    }

    /**
     * The type parameter returns the concrete subclass, so callers can assign it to typed fields
     * such as RGB_GLASS without a cast.
     */
    private static <T extends LegacyFixtureBlock> T addFixture(T result, String name) {
        add(result, name);
        FIXTURES.add(result);
        return result;
    }

    private static LegacyLedProfileBlock profile(String name) {
        return addFixture(new LegacyLedProfileBlock(), name);
    }

    /**
     * Gives the block its registry id, an "teldezo."-prefixed name and the mod tab, then appends
     * it to BLOCKS. The order of calls in bootstrap becomes the list order.
     */
    private static <T extends Block> T add(T block, String name) {
        block.setRegistryName(LegacyTeldeZo.id(name));
        block.func_149663_c("teldezo." + name);
        block.func_149647_a(TAB);
        BLOCKS.add(block);
        return block;
    }

    /**
     * Mirrors add for items: registry id, "teldezo."-prefixed name and tab, then appended to ITEMS
     * in call order.
     */
    private static <T extends Item> T registerItem(T item, String name) {
        item.setRegistryName(LegacyTeldeZo.id(name));
        item.func_77655_b("teldezo." + name);
        item.func_77637_a(TAB);
        ITEMS.add(item);
        return item;
    }

    private LegacyContent() {}
}
