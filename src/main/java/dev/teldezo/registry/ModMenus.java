/*
 * Registers the controller and redstone interface menu types in the game's menu registry under
 * "teldezo". Each type is built through IMenuTypeExtension.create, so its menu constructor also
 * receives the extra data buffer sent when the menu opens.
 */
package dev.teldezo.registry;

import dev.teldezo.menu.ControllerMenu;
import dev.teldezo.menu.RedstoneInterfaceMenu;

import net.minecraft.core.registries.Registries;
import net.minecraft.world.inventory.MenuType;
import net.neoforged.neoforge.common.extensions.IMenuTypeExtension;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

public final class ModMenus {
    public static final DeferredRegister<MenuType<?>> REGISTER = DeferredRegister.create(Registries.MENU, "teldezo");
    /**
     * The supplier runs at registration, not at class load, and the resolved type is read through
     * CONTROLLER.get().
     */
    public static final DeferredHolder<MenuType<?>, MenuType<ControllerMenu>> CONTROLLER = REGISTER.register(
            "controller",
            () -> IMenuTypeExtension.create(ControllerMenu::new)
    );
    public static final DeferredHolder<MenuType<?>, MenuType<RedstoneInterfaceMenu>> REDSTONE_INTERFACE = REGISTER.register(
            "redstone_interface",
            () -> IMenuTypeExtension.create(RedstoneInterfaceMenu::new)
    );

    private ModMenus() {
    }
}
