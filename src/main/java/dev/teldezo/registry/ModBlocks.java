/*
 * Declares every block on one deferred register, building each family through a small factory that
 * fixes its block class and shared properties. The results are grouped into lists that other
 * registries read. Static fields initialise top to bottom, so REGISTER must stay first: the
 * factories read it while the fields below run, and a later declaration would leave it null at
 * that moment. Each DeferredBlock is only a handle, and the property lambdas and constructors run
 * when the register fires.
 */
package dev.teldezo.registry;

import dev.teldezo.block.CableBlock;
import dev.teldezo.block.ControllerBlock;
import dev.teldezo.block.ControllerRackBlock;
import dev.teldezo.block.FixtureBlock;
import dev.teldezo.block.LedProfileBlock;
import dev.teldezo.block.MountedFixtureBlock;
import dev.teldezo.block.PowerInjectorBlock;
import dev.teldezo.block.RedstoneInterfaceBlock;
import dev.teldezo.block.RgbGlassBlock;
import dev.teldezo.block.RgbLanternBlock;
import dev.teldezo.block.RgbLightPillarBlock;
import dev.teldezo.block.RgbRedstoneLampBlock;
import dev.teldezo.block.SpotlightBlock;
import dev.teldezo.block.SpotlightKind;
import dev.teldezo.domain.network.CableTier;
import dev.teldezo.domain.network.ControllerMode;
import dev.teldezo.domain.network.ControllerTier;

import java.util.List;
import java.util.stream.Stream;

import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.material.MapColor;
import net.neoforged.neoforge.registries.DeferredBlock;
import net.neoforged.neoforge.registries.DeferredRegister;

public final class ModBlocks {
	/**
	 * Registering under the namespace teldezo gives ids such as teldezo:surface_strip for the name
	 * passed to each factory.
	 */
	public static final DeferredRegister.Blocks REGISTER = DeferredRegister.createBlocks("teldezo");

	/**
	 * Strips and panels go through mountedFixture with the pixel count the FixtureBlock is given:
	 * 8 for the four strips, and 16 for the two panels.
	 */
	public static final DeferredBlock<FixtureBlock> SURFACE_STRIP = mountedFixture("surface_strip", 8);
	public static final DeferredBlock<FixtureBlock> CORNER_STRIP = mountedFixture("corner_strip", 8);
	public static final DeferredBlock<FixtureBlock> DIFFUSED_SURFACE_STRIP = mountedFixture("diffused_surface_strip", 8);
	public static final DeferredBlock<FixtureBlock> DIFFUSED_CORNER_STRIP = mountedFixture("diffused_corner_strip", 8);
	/**
	 * Lamp, torch and spotlight use the plain fixture factory with one pixel each. All three sit
	 * in LEGACY_LIGHTS rather than ALL.
	 */
	public static final DeferredBlock<FixtureBlock> RGB_LAMP = fixture("rgb_lamp", 1);
	public static final DeferredBlock<FixtureBlock> RGB_TORCH = fixture("rgb_torch", 1);
	public static final DeferredBlock<FixtureBlock> RGB_PANEL = mountedFixture("rgb_panel", 16);
	public static final DeferredBlock<FixtureBlock> DIFFUSED_RGB_PANEL = mountedFixture("diffused_rgb_panel", 16);
	public static final DeferredBlock<FixtureBlock> RGB_SPOTLIGHT = fixture("rgb_spotlight", 1);

	// Expansion fixtures.
	public static final DeferredBlock<RgbRedstoneLampBlock> RGB_REDSTONE_LAMP = REGISTER.registerBlock("rgb_redstone_lamp",
			RgbRedstoneLampBlock::new,
			p -> p.mapColor(MapColor.COLOR_ORANGE).strength(0.3f).sound(SoundType.GLASS));
	/**
	 * The expansion fixtures have their own block classes, so each gives its properties inline
	 * instead of through a factory. The lantern, glass and pillar skip occlusion, while the
	 * redstone lamp above does not.
	 */
	public static final DeferredBlock<RgbLanternBlock> RGB_LANTERN = REGISTER.registerBlock("rgb_lantern",
			RgbLanternBlock::new,
			p -> p.mapColor(MapColor.METAL).strength(3.5f).sound(SoundType.LANTERN).noOcclusion());
	public static final DeferredBlock<RgbGlassBlock> RGB_GLASS = REGISTER.registerBlock("rgb_glass",
			RgbGlassBlock::new,
			p -> p.mapColor(MapColor.COLOR_GRAY).strength(0.3f).sound(SoundType.GLASS).noOcclusion());
	public static final DeferredBlock<RgbLightPillarBlock> RGB_LIGHT_PILLAR = REGISTER.registerBlock("rgb_light_pillar",
			RgbLightPillarBlock::new,
			p -> p.mapColor(MapColor.METAL).strength(1.0f).sound(SoundType.METAL).noOcclusion());
	/**
	 * String lights reuse the mounted factory with 4 pixels instead of having a class of their
	 * own.
	 */
	public static final DeferredBlock<FixtureBlock> RGB_STRING_LIGHTS = mountedFixture("rgb_string_lights", 4);

	// Spotlight variants.
	public static final DeferredBlock<SpotlightBlock> RGB_MOVING_HEAD = spotlight("rgb_moving_head", SpotlightKind.MOVING_HEAD);
	/**
	 * The spotlight variants all share SpotlightBlock and differ only in the SpotlightKind passed
	 * to its constructor.
	 */
	public static final DeferredBlock<SpotlightBlock> RGB_BEAM_LIGHT = spotlight("rgb_beam_light", SpotlightKind.BEAM);
	public static final DeferredBlock<SpotlightBlock> RGB_PAR_CAN = spotlight("rgb_par_can", SpotlightKind.PAR);
	public static final DeferredBlock<SpotlightBlock> RGB_LASER = spotlight("rgb_laser", SpotlightKind.LASER);

	// LED profiles -- see LedProfileBlock.
	public static final DeferredBlock<LedProfileBlock> IRON_LED_PROFILE = ledProfile("iron_led_profile");
	/**
	 * The profiles share one class and one set of properties, so in this file only the registry
	 * name tells them apart.
	 */
	public static final DeferredBlock<LedProfileBlock> COPPER_LED_PROFILE = ledProfile("copper_led_profile");
	public static final DeferredBlock<LedProfileBlock> DEEPSLATE_BRICK_LED_PROFILE = ledProfile("deepslate_brick_led_profile");
	public static final DeferredBlock<LedProfileBlock> QUARTZ_LED_PROFILE = ledProfile("quartz_led_profile");

	// Cable tiers -- see CableBlock.
	public static final DeferredBlock<CableBlock> COPPER_RGB_CABLE = cable("copper_rgb_cable", CableTier.COPPER);
	/**
	 * Cable tiers likewise share CableBlock and its properties, with the CableTier as the only
	 * difference.
	 */
	public static final DeferredBlock<CableBlock> SHIELDED_RGB_CABLE = cable("shielded_rgb_cable", CableTier.SHIELDED);
	public static final DeferredBlock<CableBlock> PHOTONIC_RGB_CABLE = cable("photonic_rgb_cable", CableTier.PHOTONIC);

	// Controller tiers -- see ControllerBlock/ControllerBlockEntity.
	// The four Show-tier variants share one tier but run different modes.
	public static final DeferredBlock<ControllerBlock> BASIC_CONTROLLER = controller("basic_controller", ControllerTier.BASIC);
	/**
	 * Tier and mode are passed separately. The two-argument overload supplies STANDARD, so the
	 * basic, advanced and show controllers run the standard mode, while the four entries below
	 * keep the SHOW tier with another mode.
	 */
	public static final DeferredBlock<ControllerBlock> ADVANCED_CONTROLLER = controller("advanced_controller", ControllerTier.ADVANCED);
	public static final DeferredBlock<ControllerBlock> SHOW_CONTROLLER = controller("show_controller", ControllerTier.SHOW);
	public static final DeferredBlock<ControllerBlock> CREATIVE_CONTROLLER = controller("creative_controller", ControllerTier.SHOW, ControllerMode.CREATIVE);
	public static final DeferredBlock<ControllerBlock> SCREEN_CONTROLLER = controller("screen_controller", ControllerTier.SHOW, ControllerMode.SCREEN);
	public static final DeferredBlock<ControllerBlock> SMART_HOME_CONTROLLER = controller("smart_home_controller", ControllerTier.SHOW, ControllerMode.SMART_HOME);
	public static final DeferredBlock<ControllerBlock> WIRELESS_SMART_HOME_CONTROLLER = controller("wireless_smart_home_controller", ControllerTier.SHOW, ControllerMode.WIRELESS_SMART_HOME);

	/** The rack form of the controller family -- see
	 * {@link ControllerRackBlock}. */
	public static final DeferredBlock<ControllerRackBlock> CONTROLLER_SERVER_RACK = REGISTER.registerBlock("controller_server_rack",
			ControllerRackBlock::new,
			p -> p.mapColor(MapColor.METAL).strength(3.5f).sound(SoundType.METAL));

	// Plain utility blocks.
	public static final DeferredBlock<Block> BRANCH_HUB = utility("branch_hub");
	/**
	 * The repeater is the same plain Block as the legacy utilities, but it stays in ALL.
	 */
	public static final DeferredBlock<Block> RGB_REPEATER = utility("rgb_repeater");

	/** An energy feeder; exposes the energy capability. */
	public static final DeferredBlock<PowerInjectorBlock> POWER_INJECTOR = REGISTER.registerBlock("power_injector",
			PowerInjectorBlock::new,
			p -> p.mapColor(MapColor.METAL).strength(1.5f).sound(SoundType.METAL));

	/**
	 * Presence and vibration sensors are plain Blocks with no class of their own, and they are
	 * listed in LEGACY_UTILITIES.
	 */
	public static final DeferredBlock<Block> PRESENCE_SENSOR = utility("presence_sensor");
	public static final DeferredBlock<Block> VIBRATION_SENSOR = utility("vibration_sensor");

	/** A redstone bridge for the fixture network -- see
	 * {@link RedstoneInterfaceBlock}. */
	public static final DeferredBlock<RedstoneInterfaceBlock> REDSTONE_INTERFACE = REGISTER.registerBlock("redstone_interface",
			RedstoneInterfaceBlock::new,
			p -> p.mapColor(MapColor.METAL).strength(1.5f).sound(SoundType.METAL));

	/** Legacy blocks: not part of {@link #ALL}, but kept registered so
	 * existing worlds keep the blocks already placed in them. */
	public static final List<DeferredBlock<? extends Block>> LEGACY_LIGHTS =
			List.of(RGB_LAMP, RGB_TORCH, RGB_SPOTLIGHT);
	public static final List<DeferredBlock<? extends Block>> LEGACY_UTILITIES =
			List.of(BRANCH_HUB, PRESENCE_SENSOR, VIBRATION_SENSOR);

	/**
	 * This order is also the order ALL_REGISTERED begins with. A new block left out of ALL and out
	 * of both legacy lists would still be registered but would appear in none of these lists.
	 */
	public static final List<DeferredBlock<? extends Block>> ALL = List.of(
			SURFACE_STRIP,
			CORNER_STRIP,
			DIFFUSED_SURFACE_STRIP,
			DIFFUSED_CORNER_STRIP,
			RGB_PANEL,
			DIFFUSED_RGB_PANEL,
			RGB_GLASS,
			RGB_LIGHT_PILLAR,
			RGB_STRING_LIGHTS,
			IRON_LED_PROFILE,
			COPPER_LED_PROFILE,
			DEEPSLATE_BRICK_LED_PROFILE,
			QUARTZ_LED_PROFILE,
			RGB_REDSTONE_LAMP,
			RGB_LANTERN,
			RGB_MOVING_HEAD,
			RGB_BEAM_LIGHT,
			RGB_PAR_CAN,
			RGB_LASER,
			COPPER_RGB_CABLE,
			SHIELDED_RGB_CABLE,
			PHOTONIC_RGB_CABLE,
			BASIC_CONTROLLER,
			ADVANCED_CONTROLLER,
			SHOW_CONTROLLER,
			CREATIVE_CONTROLLER,
			SCREEN_CONTROLLER,
			SMART_HOME_CONTROLLER,
			WIRELESS_SMART_HOME_CONTROLLER,
			CONTROLLER_SERVER_RACK,
			RGB_REPEATER,
			POWER_INJECTOR,
			REDSTONE_INTERFACE
	);

	/** Everything actually registered as a block: {@link #ALL} plus
	 * {@link #LEGACY_LIGHTS}/{@link #LEGACY_UTILITIES}. */
	public static final List<DeferredBlock<? extends Block>> ALL_REGISTERED =
			Stream.concat(ALL.stream(), Stream.concat(LEGACY_LIGHTS.stream(), LEGACY_UTILITIES.stream())).toList();

	/**
	 * fixture and mountedFixture use identical properties and differ only in building a
	 * FixtureBlock or a MountedFixtureBlock. The latter is typed as FixtureBlock so both kinds fit
	 * the same fields.
	 */
	private static DeferredBlock<FixtureBlock> fixture(String name, int pixelCount) {
		return REGISTER.registerBlock(name,
				properties -> new FixtureBlock(pixelCount, properties),
				properties -> properties.mapColor(MapColor.COLOR_GRAY).strength(0.4f).sound(SoundType.GLASS).noOcclusion());
	}

	private static DeferredBlock<FixtureBlock> mountedFixture(String name, int pixelCount) {
		return REGISTER.registerBlock(name,
				properties -> new MountedFixtureBlock(pixelCount, properties),
				properties -> properties.mapColor(MapColor.COLOR_GRAY).strength(0.4f).sound(SoundType.GLASS).noOcclusion());
	}

	/**
	 * Cables take copper sound and strength 1.0, and like the fixtures they skip occlusion.
	 */
	private static DeferredBlock<CableBlock> cable(String name, CableTier tier) {
		return REGISTER.registerBlock(name,
				properties -> new CableBlock(tier, properties),
				properties -> properties.mapColor(MapColor.METAL).strength(1.0f).sound(SoundType.COPPER).noOcclusion());
	}

	private static DeferredBlock<SpotlightBlock> spotlight(String name, SpotlightKind kind) {
		return REGISTER.registerBlock(name,
				properties -> new SpotlightBlock(kind, properties),
				properties -> properties.mapColor(MapColor.COLOR_BLACK).strength(1.5f).sound(SoundType.METAL).noOcclusion());
	}

	private static DeferredBlock<LedProfileBlock> ledProfile(String name) {
		return REGISTER.registerBlock(name,
				LedProfileBlock::new,
				properties -> properties.mapColor(MapColor.METAL).strength(1.0f).sound(SoundType.METAL).noOcclusion());
	}

	/**
	 * Two-argument form for controllers whose mode is STANDARD.
	 */
	private static DeferredBlock<ControllerBlock> controller(String name, ControllerTier tier) {
		return controller(name, tier, ControllerMode.STANDARD);
	}

	private static DeferredBlock<ControllerBlock> controller(String name, ControllerTier tier, ControllerMode mode) {
		// Unlike the fixtures, controllers occlude (no .noOcclusion()).
		return REGISTER.registerBlock(name,
				properties -> new ControllerBlock(tier, mode, properties),
				properties -> properties.mapColor(MapColor.METAL).strength(2.5f).sound(SoundType.METAL));
	}

	/**
	 * Uses registerSimpleBlock, which builds a plain Block from the supplied properties, so these
	 * blocks add no behaviour beyond a vanilla block. They also keep occlusion.
	 */
	private static DeferredBlock<Block> utility(String name) {
		return REGISTER.registerSimpleBlock(name, () -> BlockBehaviour.Properties.of()
				.mapColor(MapColor.METAL).strength(1.5f).sound(SoundType.METAL));
	}

	private ModBlocks() {
	}
}
