// Plain stand-in for Veil: a light added to the renderer; valid until freed.
package foundry.veil.api.client.render.light.renderer;

import foundry.veil.api.client.render.light.data.LightData;

public final class LightRenderHandle<T extends LightData> {
    private final LightRenderer renderer;
    private final T data;
    private boolean valid = true;

    LightRenderHandle(LightRenderer renderer, T data) {
        this.renderer = renderer;
        this.data = data;
    }

    public T getLightData() {
        return data;
    }

    public boolean isValid() {
        return valid;
    }

    /** Removes the light from its renderer; freeing twice is an error. */
    public void free() {
        if (!valid) {
            throw new IllegalStateException("Light handle already freed");
        }
        valid = false;
        renderer.hostRemove(this);
    }
}
