package dev.teldezo.compat.computercraft;

import dan200.computercraft.api.ForgeComputerCraftAPI;

import dev.teldezo.TeldeZo;
import dev.teldezo.block.entity.ControllerBlockEntity;

import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraftforge.common.util.LazyOptional;

public final class ComputerCraftCompat {
    public static void register() {
        ForgeComputerCraftAPI.registerPeripheralProvider((level, position, side) -> {
            BlockEntity blockEntity = level.m_7702_(position);
            if (blockEntity instanceof ControllerBlockEntity controller) {
                // The peripheral is built only when the optional is resolved, wrapping this
                // controller.
                return LazyOptional.of(() -> new RgbControllerPeripheral(controller));
            }
            // Other block entities, or none at this position, get no peripheral.
            return LazyOptional.empty();
        });
        TeldeZo.LOGGER.info("Enabled CC:Tweaked RGB controller peripheral support");
    }

    private ComputerCraftCompat() {
    }
}
