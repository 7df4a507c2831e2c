// Plain stand-in for NeoForge: mod-bus event where custom render pipelines are registered (kept in HostClientRegistry).
package net.neoforged.neoforge.client.event;

import com.mojang.blaze3d.pipeline.RenderPipeline;

import net.neoforged.bus.api.Event;
import net.neoforged.fml.event.IModBusEvent;
import net.neoforged.neoforge.client.HostClientRegistry;

public class RegisterRenderPipelinesEvent extends Event implements IModBusEvent {
    public void registerPipeline(RenderPipeline pipeline) {
        HostClientRegistry.hostAddPipeline(pipeline);
    }
}
