package dev.teldezo.config;

import net.neoforged.neoforge.common.ModConfigSpec;

/**
 * Client config, saved as teldezo-client.toml. Setters only change the value in memory; callers
 * persist with save(), often after a short quiet period so a slider drag writes the file once.
 */
public final class TeldeZoClientConfig {
    public static final double DEFAULT_COLORED_LIGHT_INTENSITY = 0.12D;
    public static final int DEFAULT_COLORED_LIGHT_RANGE = 24;
    public static final int DEFAULT_COLORED_LIGHT_DISTANCE = 128;

    /**
     * How fixture pixels are drawn. The names are lower-cased into translation keys, so renaming a
     * constant needs a new key.
     */
    public enum RendererMode {
        /** Batched, unless a shader pack (Iris) is loaded; then the block model path. */
        AUTO,
        /** Always batched, even with a shader pack. */
        BATCHED,
        /** Never batched: every pixel goes through the block model and tint sources. */
        COMPATIBILITY
    }

    /**
     * Which coloured-light backend the experimental lighting prefers. AUTO lets the lighting
     * manager choose from the mods that are loaded.
     */
    public enum ColoredLightBackend {
        AUTO,
        GPU_VOLUME,
        VEIL_LEGACY
    }

    /** Resolution and update budget of the coloured-light volume, cheapest first. */
    public enum ColoredLightQuality {
        LOW,
        BALANCED,
        HIGH
    }

    public static final ModConfigSpec SPEC;
    public static final ModConfigSpec.EnumValue<RendererMode> RENDERER_MODE;
    public static final ModConfigSpec.BooleanValue RENDERER_STATS;
    public static final ModConfigSpec.BooleanValue EXPERIMENTAL_COLORED_LIGHTING;
    public static final ModConfigSpec.EnumValue<ColoredLightBackend> COLORED_LIGHT_BACKEND;
    public static final ModConfigSpec.EnumValue<ColoredLightQuality> COLORED_LIGHT_QUALITY;
    /** Fraction 0..1; the options screens show it as a percentage. */
    public static final ModConfigSpec.DoubleValue COLORED_LIGHT_INTENSITY;
    /** Radius of one coloured light in blocks. */
    public static final ModConfigSpec.IntValue COLORED_LIGHT_RANGE;
    /** How far from the camera fixtures still cast coloured light, in blocks. */
    public static final ModConfigSpec.IntValue COLORED_LIGHT_DISTANCE;
    /** Ordinal of the controller screen tab shown last; the screen clamps it to its own tabs. */
    public static final ModConfigSpec.IntValue CONTROLLER_LAST_PAGE;
    /** Set once the player continues past the photosensitivity warning. */
    public static final ModConfigSpec.BooleanValue PHOTOSENSITIVITY_WARNING_ACCEPTED;

    static {
        ModConfigSpec.Builder builder = new ModConfigSpec.Builder();
        builder.push("renderer");
        RENDERER_MODE = builder
                .comment("AUTO, BATCHED or COMPATIBILITY.")
                .defineEnum("rendererMode", RendererMode.AUTO);
        RENDERER_STATS = builder
                .comment("Log batched renderer statistics every few seconds.")
                .define("rendererStats", false);
        builder.pop();
        builder.push("coloredLighting");
        EXPERIMENTAL_COLORED_LIGHTING = builder
                .comment("Let lit fixtures cast coloured light (experimental).")
                .define("experimentalColoredLighting", false);
        COLORED_LIGHT_BACKEND = builder
                .comment("AUTO, GPU_VOLUME or VEIL_LEGACY.")
                .defineEnum("coloredLightBackend", ColoredLightBackend.AUTO);
        COLORED_LIGHT_QUALITY = builder
                .comment("LOW, BALANCED or HIGH.")
                .defineEnum("coloredLightQuality", ColoredLightQuality.BALANCED);
        COLORED_LIGHT_INTENSITY = builder
                .comment("Strength of coloured light, 0 to 1.")
                .defineInRange("coloredLightIntensity", DEFAULT_COLORED_LIGHT_INTENSITY, 0.0D, 1.0D);
        COLORED_LIGHT_RANGE = builder
                .comment("Radius of one coloured light in blocks.")
                .defineInRange("coloredLightRange", DEFAULT_COLORED_LIGHT_RANGE, 4, 64);
        COLORED_LIGHT_DISTANCE = builder
                .comment("Distance from the camera within which fixtures cast coloured light.")
                .defineInRange("coloredLightDistance", DEFAULT_COLORED_LIGHT_DISTANCE, 32, 512);
        builder.pop();
        builder.push("screens");
        CONTROLLER_LAST_PAGE = builder
                .comment("Controller screen tab opened last.")
                .defineInRange("controllerLastPage", 0, 0, 15);
        PHOTOSENSITIVITY_WARNING_ACCEPTED = builder
                .comment("Whether the photosensitivity warning was accepted.")
                .define("photosensitivityWarningAccepted", false);
        builder.pop();
        SPEC = builder.build();
    }

    public static RendererMode rendererMode() {
        return RENDERER_MODE.get();
    }

    public static void setRendererMode(RendererMode mode) {
        RENDERER_MODE.set(mode);
    }

    public static boolean experimentalColoredLightingEnabled() {
        return EXPERIMENTAL_COLORED_LIGHTING.getAsBoolean();
    }

    public static void setExperimentalColoredLighting(boolean enabled) {
        EXPERIMENTAL_COLORED_LIGHTING.set(enabled);
    }

    public static ColoredLightBackend coloredLightBackend() {
        return COLORED_LIGHT_BACKEND.get();
    }

    public static void setColoredLightBackend(ColoredLightBackend backend) {
        COLORED_LIGHT_BACKEND.set(backend);
    }

    public static ColoredLightQuality coloredLightQuality() {
        return COLORED_LIGHT_QUALITY.get();
    }

    public static void setColoredLightQuality(ColoredLightQuality quality) {
        COLORED_LIGHT_QUALITY.set(quality);
    }

    public static double coloredLightIntensity() {
        return COLORED_LIGHT_INTENSITY.getAsDouble();
    }

    public static void setColoredLightIntensity(double intensity) {
        COLORED_LIGHT_INTENSITY.set(intensity);
    }

    public static int coloredLightRange() {
        return COLORED_LIGHT_RANGE.getAsInt();
    }

    public static void setColoredLightRange(int range) {
        COLORED_LIGHT_RANGE.set(range);
    }

    public static int coloredLightDistance() {
        return COLORED_LIGHT_DISTANCE.getAsInt();
    }

    public static void setColoredLightDistance(int distance) {
        COLORED_LIGHT_DISTANCE.set(distance);
    }

    public static void setControllerLastPage(int page) {
        CONTROLLER_LAST_PAGE.set(page);
    }

    public static boolean photosensitivityWarningAccepted() {
        return PHOTOSENSITIVITY_WARNING_ACCEPTED.getAsBoolean();
    }

    public static void setPhotosensitivityWarningAccepted(boolean accepted) {
        PHOTOSENSITIVITY_WARNING_ACCEPTED.set(accepted);
    }

    /** Back to the tuning the lighting pages offer as "reset": intensity 0.12, range 24. */
    public static void resetColoredLightTuning() {
        COLORED_LIGHT_INTENSITY.set(DEFAULT_COLORED_LIGHT_INTENSITY);
        COLORED_LIGHT_RANGE.set(DEFAULT_COLORED_LIGHT_RANGE);
    }

    /** Writes every value to teldezo-client.toml. */
    public static void save() {
        SPEC.save();
    }

    private TeldeZoClientConfig() {
    }
}
