/*
 * Builds the mod's page in Sodium's video settings and ties each on-screen option to a setter and
 * getter pair on TeldeZoClientConfig. registerConfigLate first configures the option builders. It
 * puts the renderer mode alone in the first group, appends a second group with six
 * colored-lighting options, and then registers the finished page under the mod's own entry. The
 * intensity slider works in whole percent over a fractional config value: 12 is stored as 0.12,
 * and a stored 0.125 reads back as 13 because the getter rounds 12.5 up. When Sodium applies
 * changes, the shared handler writes the config and then notifies the dispatcher's settings
 * listeners.
 */
package dev.teldezo.client;

import dev.teldezo.block.entity.FixtureVisualUpdateDispatcher;
import dev.teldezo.config.TeldeZoClientConfig;

import java.util.Locale;

import net.caffeinemc.mods.sodium.api.config.ConfigEntryPoint;
import net.caffeinemc.mods.sodium.api.config.ConfigEntryPointForge;
import net.caffeinemc.mods.sodium.api.config.StorageEventHandler;
import net.caffeinemc.mods.sodium.api.config.option.OptionImpact;
import net.caffeinemc.mods.sodium.api.config.structure.BooleanOptionBuilder;
import net.caffeinemc.mods.sodium.api.config.structure.ConfigBuilder;
import net.caffeinemc.mods.sodium.api.config.structure.EnumOptionBuilder;
import net.caffeinemc.mods.sodium.api.config.structure.IntegerOptionBuilder;
import net.caffeinemc.mods.sodium.api.config.structure.OptionGroupBuilder;
import net.caffeinemc.mods.sodium.api.config.structure.OptionPageBuilder;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;

/**
 * Sodium entry point for the "teldezo" mod. It registers one page with a renderer group followed
 * by a colored lighting group. Every option shares the same storage handler.
 */
@ConfigEntryPointForge("teldezo")
public final class SodiumOptionsIntegration implements ConfigEntryPoint {
	/**
	 * Option ids in the "teldezo" namespace; every option on the page is created with one of
	 * these, so they must stay distinct from one another.
	 */
	private static final Identifier COLORED_LIGHTING = Identifier.fromNamespaceAndPath(
			"teldezo",
			"experimental_colored_lighting"
	);
	private static final Identifier RENDERER_MODE = Identifier.fromNamespaceAndPath(
			"teldezo",
			"renderer_mode"
	);
	private static final Identifier COLORED_LIGHT_BACKEND = Identifier.fromNamespaceAndPath(
			"teldezo",
			"colored_light_backend"
	);
	private static final Identifier COLORED_LIGHT_QUALITY = Identifier.fromNamespaceAndPath(
			"teldezo",
			"colored_light_quality"
	);
	private static final Identifier COLORED_LIGHT_INTENSITY = Identifier.fromNamespaceAndPath(
			"teldezo",
			"colored_light_intensity"
	);
	private static final Identifier COLORED_LIGHT_RANGE = Identifier.fromNamespaceAndPath(
			"teldezo",
			"colored_light_range"
	);
	private static final Identifier COLORED_LIGHT_DISTANCE = Identifier.fromNamespaceAndPath(
			"teldezo",
			"colored_light_distance"
	);
	/**
	 * The method reference is wrapped once, so all seven options hand Sodium the same handler
	 * instance.
	 */
	private static final StorageEventHandler CLIENT_CONFIG_STORAGE = SodiumOptionsIntegration::saveSettings;

	/**
	 * Each option builder is fully configured before it is added to a group, and groups are added
	 * to the page in the order they should appear.
	 */
	@Override
	public void registerConfigLate(ConfigBuilder builder) {
		// The element names come from the lower-cased constant name, so AUTO maps to
		// "options.teldezo.renderer_mode.auto". Renaming an enum constant therefore needs a new
		// translation key. Locale.ROOT keeps the lowercasing independent of the user's locale.
		EnumOptionBuilder<TeldeZoClientConfig.RendererMode> rendererMode = builder
				.createEnumOption(RENDERER_MODE, TeldeZoClientConfig.RendererMode.class)
				.setName(Component.translatable("options.teldezo.renderer_mode"))
				.setTooltip(Component.translatable("options.teldezo.renderer_mode.tooltip"))
				.setImpact(OptionImpact.HIGH)
				.setDefaultValue(TeldeZoClientConfig.RendererMode.AUTO)
				.setStorageHandler(CLIENT_CONFIG_STORAGE)
				.setElementNameProvider(mode -> Component.translatable(
						"options.teldezo.renderer_mode." + mode.name().toLowerCase(Locale.ROOT)
				))
				.setBinding(TeldeZoClientConfig::setRendererMode, TeldeZoClientConfig::rendererMode);

		// Holds only the renderer-mode option and becomes the first group on the page.
		OptionGroupBuilder rendererGroup = builder.createOptionGroup()
				.setName(Component.translatable("options.teldezo.renderer.group"))
				.addOption(rendererMode);
		// The page is kept in a local so the lighting group can be appended once its six options
		// are built.
		OptionPageBuilder teldeZoPage = builder.createOptionPage()
				.setName(Component.translatable("options.teldezo.sodium.page"))
				.addOptionGroup(rendererGroup);

		// Master switch for experimental colored lighting; it defaults to off and uses the same
		// getter/setter binding pattern as the other options.
		BooleanOptionBuilder coloredLighting = builder.createBooleanOption(COLORED_LIGHTING)
				.setName(Component.translatable("options.teldezo.experimental_colored_lighting"))
				.setTooltip(Component.translatable("options.teldezo.experimental_colored_lighting.tooltip"))
				.setImpact(OptionImpact.HIGH)
				.setDefaultValue(false)
				.setStorageHandler(CLIENT_CONFIG_STORAGE)
				.setBinding(
						TeldeZoClientConfig::setExperimentalColoredLighting,
						TeldeZoClientConfig::experimentalColoredLightingEnabled
				);

		// Uses the same key scheme as the renderer mode, so AUTO shows
		// "options.teldezo.colored_light_backend.auto".
		EnumOptionBuilder<TeldeZoClientConfig.ColoredLightBackend> lightingBackend = builder
				.createEnumOption(COLORED_LIGHT_BACKEND, TeldeZoClientConfig.ColoredLightBackend.class)
				.setName(Component.translatable("options.teldezo.colored_light_backend"))
				.setTooltip(Component.translatable("options.teldezo.colored_light_backend.tooltip"))
				.setImpact(OptionImpact.HIGH)
				.setDefaultValue(TeldeZoClientConfig.ColoredLightBackend.AUTO)
				.setStorageHandler(CLIENT_CONFIG_STORAGE)
				.setElementNameProvider(value -> Component.translatable(
						"options.teldezo.colored_light_backend." + value.name().toLowerCase(Locale.ROOT)
				))
				.setBinding(TeldeZoClientConfig::setColoredLightBackend, TeldeZoClientConfig::coloredLightBackend);

		// Defaults to BALANCED, whose label key is
		// "options.teldezo.colored_light_quality.balanced".
		EnumOptionBuilder<TeldeZoClientConfig.ColoredLightQuality> lightingQuality = builder
				.createEnumOption(COLORED_LIGHT_QUALITY, TeldeZoClientConfig.ColoredLightQuality.class)
				.setName(Component.translatable("options.teldezo.colored_light_quality"))
				.setTooltip(Component.translatable("options.teldezo.colored_light_quality.tooltip"))
				.setImpact(OptionImpact.HIGH)
				.setDefaultValue(TeldeZoClientConfig.ColoredLightQuality.BALANCED)
				.setStorageHandler(CLIENT_CONFIG_STORAGE)
				.setElementNameProvider(value -> Component.translatable(
						"options.teldezo.colored_light_quality." + value.name().toLowerCase(Locale.ROOT)
				))
				.setBinding(TeldeZoClientConfig::setColoredLightQuality, TeldeZoClientConfig::coloredLightQuality);

		// Intensity is stored as a fraction and shown as a percentage.
		IntegerOptionBuilder lightingIntensity = builder.createIntegerOption(COLORED_LIGHT_INTENSITY)
				.setName(Component.translatable("options.teldezo.colored_light_intensity"))
				.setTooltip(Component.translatable("options.teldezo.colored_light_intensity.tooltip"))
				.setImpact(OptionImpact.MEDIUM)
				.setDefaultValue(12)
				.setRange(0, 100, 1)
				.setValueFormatter(value -> Component.translatable("options.teldezo.percent", value))
				.setStorageHandler(CLIENT_CONFIG_STORAGE)
				.setBinding(
						value -> TeldeZoClientConfig.setColoredLightIntensity(value / 100.0),
						() -> (int) Math.round(TeldeZoClientConfig.coloredLightIntensity() * 100.0)
				);

		// A slider from 4 to 64 blocks in steps of 1, passed unchanged to the config; VeilCompat
		// reads this value back as each point light's radius.
		IntegerOptionBuilder lightingRange = builder.createIntegerOption(COLORED_LIGHT_RANGE)
				.setName(Component.translatable("options.teldezo.colored_light_range"))
				.setTooltip(Component.translatable("options.teldezo.colored_light_range.tooltip"))
				.setImpact(OptionImpact.MEDIUM)
				.setDefaultValue(TeldeZoClientConfig.DEFAULT_COLORED_LIGHT_RANGE)
				.setRange(4, 64, 1)
				.setValueFormatter(value -> Component.translatable("options.teldezo.blocks", value))
				.setStorageHandler(CLIENT_CONFIG_STORAGE)
				.setBinding(TeldeZoClientConfig::setColoredLightRange, TeldeZoClientConfig::coloredLightRange);

		// Steps of 8 over 32..512 give 61 selectable values (32, 40, …, 512), each shown with the
		// "blocks" label.
		IntegerOptionBuilder lightingDistance = builder.createIntegerOption(COLORED_LIGHT_DISTANCE)
				.setName(Component.translatable("options.teldezo.colored_light_distance"))
				.setTooltip(Component.translatable("options.teldezo.colored_light_distance.tooltip"))
				.setImpact(OptionImpact.MEDIUM)
				.setDefaultValue(TeldeZoClientConfig.DEFAULT_COLORED_LIGHT_DISTANCE)
				.setRange(32, 512, 8)
				.setValueFormatter(value -> Component.translatable("options.teldezo.blocks", value))
				.setStorageHandler(CLIENT_CONFIG_STORAGE)
				.setBinding(TeldeZoClientConfig::setColoredLightDistance, TeldeZoClientConfig::coloredLightDistance);

		// Options are listed in the order they are added: toggle, backend, quality, intensity,
		// range, distance.
		OptionGroupBuilder lightingGroup = builder.createOptionGroup()
				.setName(Component.translatable("options.teldezo.sodium.group"))
				.addOption(coloredLighting)
				.addOption(lightingBackend)
				.addOption(lightingQuality)
				.addOption(lightingIntensity)
				.addOption(lightingRange)
				.addOption(lightingDistance);
		// Appending here places the lighting group after the renderer group.
		teldeZoPage.addOptionGroup(lightingGroup);

		// Only the finished page is registered, after both groups have been attached to it.
		builder.registerOwnModOptions().addPage(teldeZoPage);
	}

	/**
	 * Writes the config first and then notifies listeners; VeilCompat listens here and forces its
	 * light rebuild on the next client tick.
	 */
	private static void saveSettings() {
		TeldeZoClientConfig.save();
		FixtureVisualUpdateDispatcher.notifySettingsChanged();
	}
}
