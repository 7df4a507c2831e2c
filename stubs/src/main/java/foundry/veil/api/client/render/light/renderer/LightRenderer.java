// Plain stand-in for Veil: keeps the lights currently added so the render summary can list them.
package foundry.veil.api.client.render.light.renderer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import foundry.veil.api.client.render.light.data.LightData;

public class LightRenderer {
    private final List<LightRenderHandle<?>> lights = new ArrayList<>();

    public <T extends LightData> LightRenderHandle<T> addLight(T light) {
        LightRenderHandle<T> handle = new LightRenderHandle<>(this, light);
        lights.add(handle);
        return handle;
    }

    /** The live lights, in the order they were added. */
    public List<LightData> hostLights() {
        List<LightData> data = new ArrayList<>();
        for (LightRenderHandle<?> handle : lights) {
            data.add(handle.getLightData());
        }
        return Collections.unmodifiableList(data);
    }

    public int hostLightCount() {
        return lights.size();
    }

    void hostRemove(LightRenderHandle<?> handle) {
        lights.remove(handle);
    }
}
