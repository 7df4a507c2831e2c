// Plain stand-in for Veil: mod-bus event telling mods the Veil renderer is ready (the host posts it when veil is loaded).
package foundry.veil.forge.event;

import foundry.veil.api.client.render.VeilRenderer;

import net.neoforged.bus.api.Event;
import net.neoforged.fml.event.IModBusEvent;

public class ForgeVeilRendererAvailableEvent extends Event implements IModBusEvent {
    private final VeilRenderer renderer;

    public ForgeVeilRendererAvailableEvent(VeilRenderer renderer) {
        this.renderer = renderer;
    }

    public VeilRenderer getRenderer() {
        return renderer;
    }
}
