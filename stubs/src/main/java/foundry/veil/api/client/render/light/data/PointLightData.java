// Plain stand-in for Veil: a point light (position, colour, radius, brightness) with fluent setters.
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

    public PointLightData setColor(int rgb) {
        return setColor(((rgb >> 16) & 0xFF) / 255.0F, ((rgb >> 8) & 0xFF) / 255.0F, (rgb & 0xFF) / 255.0F);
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

    public double getX() {
        return x;
    }

    public double getY() {
        return y;
    }

    public double getZ() {
        return z;
    }

    public float getRed() {
        return red;
    }

    public float getGreen() {
        return green;
    }

    public float getBlue() {
        return blue;
    }

    public float getBrightness() {
        return brightness;
    }

    public float getRadius() {
        return radius;
    }

    public boolean isOcclusionEnabled() {
        return occlusion;
    }

    @Override
    public String hostDescribe() {
        return String.format(Locale.ROOT, "point pos=(%.2f, %.2f, %.2f) color=(%.3f, %.3f, %.3f) radius=%.1f brightness=%.3f occlusion=%s",
                x, y, z, red, green, blue, radius, brightness, occlusion);
    }
}
