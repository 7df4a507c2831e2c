/*
 * Registers the client side of the mod: render pipelines for the colored-light volume and
 * spotlights, the batched fixture shader, the surface fixture block-state model codec, menu
 * screens, spotlight standalone models, the fixture block-entity renderer and per-pixel tint
 * sources for the RGB blocks. Each handler is a static @SubscribeEvent method that NeoForge calls
 * when its event fires. The controller menu opens ControllerScreen in smart-home mode and
 * ShowConsoleScreen otherwise. Block tints resolve each of 16 tint indices to the matching pixel
 * color of the fixture block entity at the position.
 */
package dev.teldezo.client;

import dev.teldezo.block.entity.FixtureBlockEntity;
import dev.teldezo.client.console.ShowConsoleScreen;
import dev.teldezo.client.lighting.GpuVolumeColoredLightRenderer;
import dev.teldezo.client.render.SurfaceFixtureBlockStateModel;
import dev.teldezo.menu.ControllerMenu;
import dev.teldezo.registry.ModBlockEntities;
import dev.teldezo.registry.ModBlocks;
import dev.teldezo.registry.ModMenus;

import java.util.List;
import java.util.stream.IntStream;

import net.minecraft.client.color.block.BlockTintSource;
import net.minecraft.client.gui.screens.MenuScreens;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.client.renderer.ShaderInstance;
import net.minecraft.client.renderer.block.BlockAndTintGetter;
import net.minecraft.core.BlockPos;
import net.minecraft.resources.Identifier;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;
import net.neoforged.neoforge.client.event.ModelEvent;
import net.neoforged.neoforge.client.event.RegisterBlockStateModels;
import net.neoforged.neoforge.client.event.RegisterColorHandlersEvent;
import net.neoforged.neoforge.client.event.RegisterMenuScreensEvent;
import net.neoforged.neoforge.client.event.RegisterRenderPipelinesEvent;

/**
 * Client-only registrations, subscribed automatically for the "teldezo" mod.
 */
@EventBusSubscriber(modid = "teldezo", value = Dist.CLIENT)
public final class TeldeZoClient {
    @SubscribeEvent
    public static void registerRenderPipelines(RegisterRenderPipelinesEvent event) {
        GpuVolumeColoredLightRenderer.registerPipeline(event);
        SpotlightRenderer.registerPipeline(event);
        // The batched renderer gets its shader and listeners in every mode, so it knows every loaded
        // fixture; backendActive() decides whether it draws them.
        BatchedFixtureRenderer.setShader(new ShaderInstance("teldezo:batched_fixture"));
        BatchedFixtureRenderer.install();
    }

    @SubscribeEvent
    public static void registerBlockStateModels(RegisterBlockStateModels event) {
        event.registerModel(Identifier.fromNamespaceAndPath("teldezo", "surface_fixture"),
                SurfaceFixtureBlockStateModel.Unbaked.MAP_CODEC);
    }

    @SubscribeEvent
    public static void registerScreens(RegisterMenuScreensEvent event) {
        // The screen type is chosen each time a menu opens, from that menu's mode.
        MenuScreens.ScreenConstructor<ControllerMenu, AbstractContainerScreen<ControllerMenu>> controllerScreen =
                (menu, inventory, title) -> menu.mode().isSmartHome()
                        ? new ControllerScreen(menu, inventory, title)
                        : new ShowConsoleScreen(menu, inventory, title);
        event.register(ModMenus.CONTROLLER.get(), controllerScreen);
        // The redstone interface menu always opens RedstoneInterfaceScreen.
        event.register(ModMenus.REDSTONE_INTERFACE.get(), (menu, inventory, title) ->
                new RedstoneInterfaceScreen(menu, inventory, title));
    }

    @SubscribeEvent
    public static void registerStandaloneModels(ModelEvent.RegisterStandalone event) {
        SpotlightRenderer.registerModels(event);
    }

    @SubscribeEvent
    public static void registerBlockEntityRenderers(EntityRenderersEvent.RegisterRenderers event) {
        // Every fixture block entity is drawn by a FixtureBlockEntityRenderer made through its
        // constructor.
        event.registerBlockEntityRenderer(ModBlockEntities.FIXTURE.get(), FixtureBlockEntityRenderer::new);
    }

    @SubscribeEvent
    public static void registerBlockColors(RegisterColorHandlersEvent.BlockTintSources event) {
        // Builds one tint source per pixel, 0 to 15 in order, all registered for each block listed
        // below.
        List<BlockTintSource> pixels = IntStream.range(0, 16)
                .<BlockTintSource>mapToObj(PixelTintSource::new)
                .toList();
        event.register(pixels,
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
                ModBlocks.RGB_GLASS.get(),
                ModBlocks.RGB_LIGHT_PILLAR.get(),
                ModBlocks.RGB_STRING_LIGHTS.get(),
                ModBlocks.IRON_LED_PROFILE.get(),
                ModBlocks.COPPER_LED_PROFILE.get(),
                ModBlocks.DEEPSLATE_BRICK_LED_PROFILE.get(),
                ModBlocks.QUARTZ_LED_PROFILE.get());
    }

    private TeldeZoClient() {
    }

    private record PixelTintSource(int pixel) implements BlockTintSource {
        @Override
        public int color(BlockState state) {
            // Without a level or position there is no fixture to read, so it returns opaque white,
            // which leaves the texture untinted.
            return 0xFFFFFFFF;
        }

        @Override
        public int colorInWorld(BlockState state, BlockAndTintGetter level, BlockPos pos) {
            if (level.getBlockEntity(pos) instanceof FixtureBlockEntity fixture) {
                // Indices past the fixture's last logical pixel reuse that pixel; with 4 logical
                // pixels, tint index 9 reads pixel 3.
                int index = Math.min(pixel, fixture.logicalPixels() - 1);
                // ORs in full alpha so the packed color is drawn opaque.
                return 0xFF000000 | fixture.packedColor(index);
            }
            // Any block entity that is not a fixture falls back to untinted white.
            return 0xFFFFFFFF;
        }

    }
}
