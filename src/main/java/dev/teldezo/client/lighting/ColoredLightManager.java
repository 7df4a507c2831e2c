package dev.teldezo.client.lighting;

import dev.teldezo.TeldeZo;
import dev.teldezo.client.IrisShaderCompat;
import dev.teldezo.compat.veil.VeilCompat;
import dev.teldezo.config.TeldeZoClientConfig;

import java.util.Locale;

import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.ModList;

/**
 * Chooses which backend casts the experimental coloured light, from the client config and the
 * loaded mods. Veil point lights are not Iris-compatible, so with Iris they stay off.
 */
public final class ColoredLightManager {
    public static final String VEIL_MOD_ID = "veil";

    public enum ActiveBackend {
        /** No coloured light; fixtures only give vanilla block light. */
        OFF,
        /** The mod's own light volume, {@link GpuVolumeColoredLightRenderer}. */
        GPU_VOLUME,
        /** Veil point lights, {@link VeilCompat}. */
        VEIL_LEGACY
    }

    private static boolean installed;
    private static boolean veilRegistered;

    /**
     * Called once from the mod constructor on the physical client. Installs the volume's listeners
     * and, when Veil is loaded, the Veil bridge, which listens for Veil's renderer on the mod bus.
     */
    public static void install() {
        if (installed) return;
        installed = true;
        GpuVolumeColoredLightRenderer.install();
        if (!veilLoaded()) return;
        IEventBus modBus = ModList.get().getModContainerById(TeldeZo.MOD_ID)
                .map(ModContainer::getEventBus)
                .orElse(null);
        if (modBus == null) {
            TeldeZo.LOGGER.warn("Veil detected, but the TeldeZo mod bus is unavailable; Veil colored lighting stays off");
            return;
        }
        VeilCompat.register(modBus);
        veilRegistered = true;
    }

    /**
     * The backend in use right now. Read every tick by the backends themselves, so a config change
     * switches backends without a restart.
     */
    public static ActiveBackend activeBackend() {
        if (!TeldeZoClientConfig.experimentalColoredLightingEnabled()) return ActiveBackend.OFF;
        boolean iris = IrisShaderCompat.isLoaded();
        return switch (TeldeZoClientConfig.coloredLightBackend()) {
            // A shader pack replaces the world shaders the volume draws with, so AUTO stands down
            // under Iris; an explicit choice is honoured, as BATCHED is for the renderer.
            case AUTO -> iris ? ActiveBackend.OFF : ActiveBackend.GPU_VOLUME;
            case GPU_VOLUME -> ActiveBackend.GPU_VOLUME;
            case VEIL_LEGACY -> veilRegistered && !iris ? ActiveBackend.VEIL_LEGACY : ActiveBackend.OFF;
        };
    }

    /** One line for the lighting pages: the active backend or why coloured light is off. */
    public static String diagnosticStatus() {
        ActiveBackend backend = activeBackend();
        boolean iris = IrisShaderCompat.isLoaded();
        return switch (backend) {
            case GPU_VOLUME -> String.format(Locale.ROOT, "Colored lighting: GPU volume, %d sources, %d lit faces%s",
                    GpuVolumeColoredLightRenderer.sourceCount(), GpuVolumeColoredLightRenderer.litFaceCount(),
                    iris ? " (Iris loaded: shader packs may hide it)" : "");
            case VEIL_LEGACY -> "Colored lighting: Veil point lights";
            case OFF -> "Colored lighting off: " + offReason(iris);
        };
    }

    private static String offReason(boolean iris) {
        if (!TeldeZoClientConfig.experimentalColoredLightingEnabled()) {
            return "experimental colored lighting is disabled in Video Settings";
        }
        if (TeldeZoClientConfig.coloredLightBackend() == TeldeZoClientConfig.ColoredLightBackend.VEIL_LEGACY) {
            if (!veilLoaded()) return "Veil is not installed";
            if (iris) return "Veil point lights are not Iris-compatible";
            return "the Veil bridge could not be registered";
        }
        return "Iris shaders are loaded (choose GPU volume to force it)";
    }

    private static boolean veilLoaded() {
        return ModList.get().isLoaded(VEIL_MOD_ID);
    }

    private ColoredLightManager() {
    }
}
