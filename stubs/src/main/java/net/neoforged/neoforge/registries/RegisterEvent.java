// Plain stand-in for NeoForge: mod-bus event fired once per registry; listeners hand it entries to register.
package net.neoforged.neoforge.registries;

import java.util.function.BiConsumer;

import net.minecraft.core.Registry;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.neoforged.bus.api.Event;
import net.neoforged.fml.event.IModBusEvent;

/**
 * The host posts one event per registry key; each (id, value) pair goes to the sink, by default
 * the game's global registry Registry.hostRegistry(key). Entries for other registries are ignored.
 */
public class RegisterEvent extends Event implements IModBusEvent {
    private final ResourceKey<? extends Registry<?>> registryKey;
    private final BiConsumer<Identifier, Object> sink;

    public RegisterEvent(ResourceKey<? extends Registry<?>> registryKey, BiConsumer<Identifier, Object> sink) {
        this.registryKey = registryKey;
        this.sink = sink;
    }

    /** Registers into the game's global registry for this key (Registry.hostRegistry). */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public RegisterEvent(ResourceKey<? extends Registry<?>> registryKey) {
        this(registryKey, (id, value) -> ((Registry) Registry.hostRegistry((ResourceKey) registryKey)).register(id, value));
    }

    public ResourceKey<? extends Registry<?>> getRegistryKey() {
        return registryKey;
    }

    void hostAccept(Identifier name, Object value) {
        sink.accept(name, value);
    }
}
