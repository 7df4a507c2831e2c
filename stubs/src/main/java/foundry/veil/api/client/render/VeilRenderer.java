// Plain stand-in for Veil: the renderer object a mod gets once Veil is ready; only its light renderer is used.
package foundry.veil.api.client.render;

import foundry.veil.api.client.render.light.renderer.LightRenderer;

public class VeilRenderer {
    private static VeilRenderer instance;
    private final LightRenderer lightRenderer = new LightRenderer();

    public LightRenderer getLightRenderer() {
        return lightRenderer;
    }

    /** Host hook: the one renderer of this process (created on first use). */
    public static VeilRenderer hostInstance() {
        if (instance == null) {
            instance = new VeilRenderer();
        }
        return instance;
    }
}
