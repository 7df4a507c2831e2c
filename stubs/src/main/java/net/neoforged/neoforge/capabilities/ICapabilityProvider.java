// Plain stand-in for NeoForge: gives the capability of an object (e.g. a block entity) for a context.
package net.neoforged.neoforge.capabilities;

@FunctionalInterface
public interface ICapabilityProvider<O, C, T> {
    T getCapability(O object, C context);
}
