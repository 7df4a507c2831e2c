// Plain stand-in for NeoForge: makes a menu type whose client menu is built from the server's open buffer.
package net.neoforged.neoforge.common.extensions;

import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.MenuType;
import net.neoforged.neoforge.network.IContainerFactory;

public interface IMenuTypeExtension<T> {
    /** MenuType.hostCreate finds the three-argument create and passes the buffer ServerPlayer.openMenu wrote. */
    static <T extends AbstractContainerMenu> MenuType<T> create(IContainerFactory<T> factory) {
        return new MenuType<>(factory);
    }
}
