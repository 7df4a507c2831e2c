/*
 * Bootstraps the mod when the loader constructs it. Content registers are attached to the mod bus,
 * payload and capability registration run as mod-bus listeners, and cable-connection migration is
 * hooked into game-bus chunk load, level tick and level unload events. Client-only handlers and
 * the client config are set up only on the physical client, while the server config is registered
 * on every side.
 */
package dev.teldezo;

import com.mojang.logging.LogUtils;

import dev.teldezo.client.PhotosensitivityWarningHandler;
import dev.teldezo.client.lighting.ColoredLightManager;
import dev.teldezo.config.TeldeZoClientConfig;
import dev.teldezo.config.TeldeZoConfig;
import dev.teldezo.network.CableConnectionMigration;
import dev.teldezo.network.ModPayloads;
import dev.teldezo.registry.ModBlockEntities;
import dev.teldezo.registry.ModBlocks;
import dev.teldezo.registry.ModCapabilities;
import dev.teldezo.registry.ModCreativeTabs;
import dev.teldezo.registry.ModItems;
import dev.teldezo.registry.ModMenus;

import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.fml.loading.FMLEnvironment;
import net.neoforged.neoforge.common.NeoForge;

import org.slf4j.Logger;

/**
 * Mod bootstrap. Registers content, network payloads, event listeners and configs.
 */
@Mod(TeldeZo.MOD_ID)
public final class TeldeZo {
    public static final String MOD_ID = "teldezo";
    public static final Logger LOGGER = LogUtils.getLogger();

    /**
     * Each register is attached to modBus here so its entries are added when the mod bus fires
     * registration, which happens after construction.
     */
    public TeldeZo(final IEventBus modBus, final ModContainer container) {
        ModBlocks.REGISTER.register(modBus);
        ModItems.REGISTER.register(modBus);
        ModBlockEntities.REGISTER.register(modBus);
        ModMenus.REGISTER.register(modBus);
        ModCreativeTabs.REGISTER.register(modBus);

        modBus.addListener(ModPayloads::register);
        modBus.addListener(ModCapabilities::register);
        NeoForge.EVENT_BUS.addListener(CableConnectionMigration::onChunkLoad);
        NeoForge.EVENT_BUS.addListener(CableConnectionMigration::onLevelTick);
        NeoForge.EVENT_BUS.addListener(CableConnectionMigration::onLevelUnload);

        // Client-only setup runs inside this branch, so the photosensitivity handler and lighting
        // manager are only invoked on the physical client.
        if (FMLEnvironment.getDist() == Dist.CLIENT) {
            PhotosensitivityWarningHandler.register();
            ColoredLightManager.install();
            container.registerConfig(ModConfig.Type.CLIENT, TeldeZoClientConfig.SPEC);
        }
        // Registered outside the client branch so both dedicated and integrated servers load the
        // server config.
        container.registerConfig(ModConfig.Type.SERVER, TeldeZoConfig.SPEC);
    }
}
