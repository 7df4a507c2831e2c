package dev.teldezo.compat.computercraft;

import dan200.computercraft.api.peripheral.PeripheralCapability;

import dev.teldezo.TeldeZo;
import dev.teldezo.block.entity.ControllerBlockEntity;
import dev.teldezo.registry.ModBlockEntities;

import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.world.level.block.entity.BlockEntity;
import net.neoforged.neoforge.capabilities.RegisterCapabilitiesEvent;

public final class ComputerCraftCompat {
    // One peripheral per controller, so its cursor and palette last between lookups.
    private static final Map<ControllerBlockEntity, RgbControllerPeripheral> PERIPHERALS = new WeakHashMap<>();

    public static void register(RegisterCapabilitiesEvent event) {
        event.registerBlockEntity(PeripheralCapability.get(), ModBlockEntities.CONTROLLER.get(), (controller, side) -> {
            // Each peripheral holds its controller, so the weak keys alone never clear; removed
            // controllers are dropped here instead.
            PERIPHERALS.keySet().removeIf(BlockEntity::isRemoved);
            return PERIPHERALS.computeIfAbsent(controller, RgbControllerPeripheral::new);
        });
        TeldeZo.LOGGER.info("Enabled CC:Tweaked RGB controller peripheral support");
    }

    private ComputerCraftCompat() {
    }
}
