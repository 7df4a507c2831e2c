// Plain stand-in for Minecraft: a menu type and its client factory; hostCreate passes the open buffer to factories that read one.
package net.minecraft.world.inventory;

import java.lang.reflect.Method;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.world.entity.player.Inventory;

public class MenuType<T extends AbstractContainerMenu> {
    @FunctionalInterface
    public interface MenuSupplier<T extends AbstractContainerMenu> {
        T create(int containerId, Inventory inventory);
    }

    private final MenuSupplier<T> constructor;

    public MenuType(MenuSupplier<T> constructor) { this.constructor = constructor; }

    public T create(int containerId, Inventory inventory) { return constructor.create(containerId, inventory); }

    /**
     * Builds the client menu. A factory with a create(int, Inventory, RegistryFriendlyByteBuf) method
     * (NeoForge's IContainerFactory) gets the buffer the server wrote; others get create(int, Inventory).
     */
    @SuppressWarnings("unchecked")
    public T hostCreate(int containerId, Inventory inventory, RegistryFriendlyByteBuf buffer) {
        for (Method method : constructor.getClass().getMethods()) {
            Class<?>[] params = method.getParameterTypes();
            if (method.getName().equals("create") && params.length == 3 && params[0] == int.class
                    && params[1] == Inventory.class && params[2].isAssignableFrom(RegistryFriendlyByteBuf.class)) {
                try {
                    method.setAccessible(true);
                    return (T) method.invoke(constructor, containerId, inventory, buffer);
                } catch (ReflectiveOperationException e) {
                    Throwable cause = e.getCause() != null ? e.getCause() : e;
                    if (cause instanceof RuntimeException runtime) throw runtime;
                    throw new IllegalStateException(cause);
                }
            }
        }
        return create(containerId, inventory);
    }

    @Override public String toString() { String id = net.minecraft.server.HostIO.registryId(this); return id != null ? id : "MenuType"; }
}
