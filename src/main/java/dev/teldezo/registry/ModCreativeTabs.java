/*
 * Registers one creative tab that uses the RGB remote as its icon and fills its contents with
 * every item from ModItems.all(), in that list's order. Both lambdas are evaluated lazily, so they
 * read item handles only after items are registered.
 */
package dev.teldezo.registry;

import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.CreativeModeTab;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

public final class ModCreativeTabs {
	public static final DeferredRegister<CreativeModeTab> REGISTER =
			DeferredRegister.create(Registries.CREATIVE_MODE_TAB, "teldezo");

	public static final DeferredHolder<CreativeModeTab, CreativeModeTab> MAIN = REGISTER.register("main", () -> CreativeModeTab.builder()
			.title(Component.translatable("itemGroup.teldezo"))
			.icon(() -> ModItems.RGB_REMOTE.get().getDefaultInstance())
			.displayItems((parameters, output) -> ModItems.all().forEach(item -> output.accept(item.get())))
			.build());

	private ModCreativeTabs() {
	}
}
