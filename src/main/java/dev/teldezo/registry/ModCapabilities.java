package dev.teldezo.registry;

import dev.teldezo.compat.computercraft.ComputerCraftCompat;

import net.neoforged.fml.ModList;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.capabilities.RegisterCapabilitiesEvent;

/**
 * Registers the energy capability on controllers and power injectors; both
 * expose the same storage on every side.
 */
public final class ModCapabilities {
	/**
	 * The side argument is ignored. Every side gets the controller's own storage.
	 */
	public static void register(RegisterCapabilitiesEvent event) {
		event.registerBlockEntity(
				Capabilities.Energy.BLOCK,
				ModBlockEntities.CONTROLLER.get(),
				(blockEntity, unusedSide) -> blockEntity.energyStorage()
		);
		// The power injector is registered the same way, also ignoring the side.
		event.registerBlockEntity(
				Capabilities.Energy.BLOCK,
				ModBlockEntities.POWER_INJECTOR.get(),
				(blockEntity, unusedSide) -> blockEntity.energyStorage()
		);
		// The peripheral is registered only when ComputerCraft is present.
		if (ModList.get().isLoaded("computercraft")) {
			ComputerCraftCompat.register(event);
		}
	}

	private ModCapabilities() {
	}
}
