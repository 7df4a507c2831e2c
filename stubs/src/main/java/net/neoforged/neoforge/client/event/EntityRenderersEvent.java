// Plain stand-in for NeoForge: mod-bus event registering block-entity renderers (kept in HostClientRegistry).
package net.neoforged.neoforge.client.event;

import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.neoforged.bus.api.Event;
import net.neoforged.fml.event.IModBusEvent;
import net.neoforged.neoforge.client.HostClientRegistry;

public abstract class EntityRenderersEvent extends Event implements IModBusEvent {
    public static class RegisterRenderers extends EntityRenderersEvent {
        public <T extends BlockEntity> void registerBlockEntityRenderer(BlockEntityType<? extends T> type,
                BlockEntityRendererProvider<T, ?> provider) {
            // Stored in HostClientRegistry, unlike NeoForge, which hands the pair to
            // BlockEntityRenderers.register.
            HostClientRegistry.hostAddBlockEntityRenderer(type, provider);
        }
    }
}
