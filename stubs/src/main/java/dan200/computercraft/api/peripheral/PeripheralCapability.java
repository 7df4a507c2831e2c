// Plain stand-in for ComputerCraft: the block capability through which blocks offer a peripheral on a side.
package dan200.computercraft.api.peripheral;

import net.minecraft.core.Direction;
import net.minecraft.resources.Identifier;
import net.neoforged.neoforge.capabilities.BlockCapability;

public final class PeripheralCapability {
    private static final BlockCapability<IPeripheral, Direction> CAPABILITY =
            BlockCapability.createSided(Identifier.fromNamespaceAndPath("computercraft", "peripheral"), IPeripheral.class);

    public static BlockCapability<IPeripheral, Direction> get() {
        return CAPABILITY;
    }
}
