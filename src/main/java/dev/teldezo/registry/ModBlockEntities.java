/*
 * Registers the five block entity types and names, for each type, the blocks that may host it.
 * Every supplier calls get() on a ModBlocks handle. That works only because these lambdas run when
 * the block entity registry fires, not when this class loads, and by then the block handles must
 * already be filled.
 */
package dev.teldezo.registry;

import dev.teldezo.block.entity.ControllerBlockEntity;
import dev.teldezo.block.entity.ControllerRackBlockEntity;
import dev.teldezo.block.entity.FixtureBlockEntity;
import dev.teldezo.block.entity.PowerInjectorBlockEntity;
import dev.teldezo.block.entity.RedstoneInterfaceBlockEntity;

import net.minecraft.core.registries.Registries;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

public final class ModBlockEntities {
	public static final DeferredRegister<BlockEntityType<?>> REGISTER =
			DeferredRegister.create(Registries.BLOCK_ENTITY_TYPE, "teldezo");

	/**
	 * One type serves every light fixture, including the three blocks in ModBlocks.LEGACY_LIGHTS.
	 * A fixture block left out of this list is not a valid holder for the type.
	 */
	public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<FixtureBlockEntity>> FIXTURE =
			REGISTER.register("fixture", () -> new BlockEntityType<>(
					FixtureBlockEntity::new,
					ModBlocks.SURFACE_STRIP.get(),
					ModBlocks.CORNER_STRIP.get(),
					ModBlocks.DIFFUSED_SURFACE_STRIP.get(),
					ModBlocks.DIFFUSED_CORNER_STRIP.get(),
					ModBlocks.RGB_LAMP.get(),
					ModBlocks.RGB_TORCH.get(),
					ModBlocks.RGB_PANEL.get(),
					ModBlocks.DIFFUSED_RGB_PANEL.get(),
					ModBlocks.RGB_SPOTLIGHT.get(),
					ModBlocks.RGB_REDSTONE_LAMP.get(),
					ModBlocks.RGB_LANTERN.get(),
					ModBlocks.RGB_MOVING_HEAD.get(),
					ModBlocks.RGB_BEAM_LIGHT.get(),
					ModBlocks.RGB_PAR_CAN.get(),
					ModBlocks.RGB_LASER.get(),
					ModBlocks.RGB_GLASS.get(),
					ModBlocks.RGB_LIGHT_PILLAR.get(),
					ModBlocks.RGB_STRING_LIGHTS.get(),
					ModBlocks.IRON_LED_PROFILE.get(),
					ModBlocks.COPPER_LED_PROFILE.get(),
					ModBlocks.DEEPSLATE_BRICK_LED_PROFILE.get(),
					ModBlocks.QUARTZ_LED_PROFILE.get()
			));

	/**
	 * All seven controller blocks share one ControllerBlockEntity type, whatever their tier or
	 * mode, and ModCapabilities attaches energy storage to this type.
	 */
	public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<ControllerBlockEntity>> CONTROLLER =
			REGISTER.register("controller", () -> new BlockEntityType<>(
					ControllerBlockEntity::new,
					ModBlocks.BASIC_CONTROLLER.get(),
					ModBlocks.ADVANCED_CONTROLLER.get(),
					ModBlocks.SHOW_CONTROLLER.get(),
					ModBlocks.CREATIVE_CONTROLLER.get(),
					ModBlocks.SCREEN_CONTROLLER.get(),
					ModBlocks.SMART_HOME_CONTROLLER.get(),
					ModBlocks.WIRELESS_SMART_HOME_CONTROLLER.get()
			));

	/**
	 * The power injector type is the second type that ModCapabilities gives energy storage.
	 */
	public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<PowerInjectorBlockEntity>> POWER_INJECTOR =
			REGISTER.register("power_injector", () -> new BlockEntityType<>(
					PowerInjectorBlockEntity::new,
					ModBlocks.POWER_INJECTOR.get()
			));

	/**
	 * The rack gets a type of its own instead of sharing the controller type, even though it
	 * belongs to the controller family.
	 */
	public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<ControllerRackBlockEntity>> CONTROLLER_RACK =
			REGISTER.register("controller_rack", () -> new BlockEntityType<>(
					ControllerRackBlockEntity::new,
					ModBlocks.CONTROLLER_SERVER_RACK.get()
			));

	public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<RedstoneInterfaceBlockEntity>> REDSTONE_INTERFACE =
			REGISTER.register("redstone_interface", () -> new BlockEntityType<>(
					RedstoneInterfaceBlockEntity::new,
					ModBlocks.REDSTONE_INTERFACE.get()
			));

	private ModBlockEntities() {
	}
}
