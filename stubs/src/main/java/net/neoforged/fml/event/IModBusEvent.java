// Plain stand-in for NeoForge: marker for events posted on a mod's own bus instead of NeoForge.EVENT_BUS.
package net.neoforged.fml.event;

public interface IModBusEvent {
}
