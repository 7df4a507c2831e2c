// Plain stand-in for NeoForge: mod-bus model events; RegisterStandalone keeps extra models to bake (in HostClientRegistry).
package net.neoforged.neoforge.client.event;

import net.neoforged.bus.api.Event;
import net.neoforged.fml.event.IModBusEvent;
import net.neoforged.neoforge.client.HostClientRegistry;
import net.neoforged.neoforge.client.model.standalone.StandaloneModelKey;
import net.neoforged.neoforge.client.model.standalone.UnbakedStandaloneModel;

public abstract class ModelEvent extends Event {
    public static class RegisterStandalone extends ModelEvent implements IModBusEvent {
        public <T> void register(StandaloneModelKey<T> key, UnbakedStandaloneModel<T> model) {
            HostClientRegistry.hostAddStandaloneModel(key, model);
        }
    }
}
