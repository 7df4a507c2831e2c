package dev.teldezo.compat.computercraft;

import dan200.computercraft.api.peripheral.PeripheralCapability;

import dev.teldezo.TeldeZo;
import dev.teldezo.registry.ModBlockEntities;

import net.neoforged.neoforge.capabilities.RegisterCapabilitiesEvent;

public final class ComputerCraftCompat {
    public static void register(RegisterCapabilitiesEvent event) {
        // A new peripheral wraps the controller on each lookup; a computer keeps the one it has
        // attached while the new one is equal to it (same controller).
        event.registerBlockEntity(PeripheralCapability.get(), ModBlockEntities.CONTROLLER.get(),
                (controller, side) -> new RgbControllerPeripheral(controller));
        TeldeZo.LOGGER.info("Enabled CC:Tweaked RGB controller peripheral support");
    }

    private ComputerCraftCompat() {
    }
}
