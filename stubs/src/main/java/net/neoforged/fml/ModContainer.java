// Plain stand-in for NeoForge: one loaded mod (id, its mod bus, its configs).
package net.neoforged.fml;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.config.IConfigSpec;
import net.neoforged.fml.config.ModConfig;

public class ModContainer {
    private final String modId;
    private final IEventBus eventBus;
    private final List<ModConfig> configs = new ArrayList<>();

    public ModContainer(String modId, IEventBus eventBus) {
        this.modId = modId;
        this.eventBus = eventBus;
        ModList.hostAddContainer(this);
    }

    public String getModId() {
        return modId;
    }

    public IEventBus getEventBus() {
        return eventBus;
    }

    /** Registers and at once loads config/<modid>-<type>.toml (defaults are written when missing). */
    public void registerConfig(ModConfig.Type type, IConfigSpec spec) {
        registerConfig(type, spec, ModConfig.defaultFileName(modId, type));
    }

    public void registerConfig(ModConfig.Type type, IConfigSpec spec, String fileName) {
        ModConfig config = new ModConfig(type, spec, this, fileName);
        configs.add(config);
        // Unlike NeoForge, which loads server configs only once a server starts, this stub loads
        // every config type as soon as it is registered.
        spec.hostLoad(config.getFullPath());
    }

    public List<ModConfig> hostConfigs() {
        return Collections.unmodifiableList(configs);
    }
}
