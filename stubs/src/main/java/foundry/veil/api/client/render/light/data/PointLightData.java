// Plain stand-in for Veil: a point light (position, colour, radius, brightness) with fluent setters; the summary describes it.
package foundry.veil.api.client.render.light.data;

import java.util.Locale;

public class PointLightData extends LightData {
    private double x;
    private double y;
    private double z;
    private float red = 1.0F;
    private float green = 1.0F;
    private float blue = 1.0F;
    private float brightness = 1.0F;
    private float radius = 1.0F;
    private boolean occlusion = true;

    public PointLightData setPosition(double x, double y, double z) {
        this.x = x;
        this.y = y;
        this.z = z;
        return this;
    }

    public PointLightData setColor(float red, float green, float blue) {
        this.red = red;
        this.green = green;
        this.blue = blue;
        return this;
    }

    public PointLightData setBrightness(float brightness) {
        this.brightness = brightness;
        return this;
    }

    public PointLightData setRadius(float radius) {
        this.radius = radius;
        return this;
    }

    public PointLightData setOcclusionEnabled(boolean occlusion) {
        this.occlusion = occlusion;
        return this;
    }

    @Override
    public String hostDescribe() {
        return String.format(Locale.ROOT, "point pos=(%.2f, %.2f, %.2f) color=(%.3f, %.3f, %.3f) radius=%.1f brightness=%.3f occlusion=%s",
                x, y, z, red, green, blue, radius, brightness, occlusion);
    }
}
