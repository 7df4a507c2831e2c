/*
 * Reads the JSON block for surface-fixture geometry into a SurfaceFixtureGeometry, and a single
 * INSTANCE is shared. Missing boolean keys read as false. pixels defaults to 16 for panels and 8
 * otherwise, and negative values are clamped, so "pixels": -3 becomes 0.
 */
package dev.teldezo.client.model;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonObject;

import net.minecraftforge.client.model.geometry.IGeometryLoader;

public final class SurfaceFixtureGeometryLoader implements IGeometryLoader<SurfaceFixtureGeometry> {
    public static final SurfaceFixtureGeometryLoader INSTANCE = new SurfaceFixtureGeometryLoader();

    @Override
    public SurfaceFixtureGeometry read(JsonObject object, JsonDeserializationContext context) {
        boolean diffused = object.has("diffused") && object.get("diffused").getAsBoolean();
        boolean panel = object.has("panel") && object.get("panel").getAsBoolean();
        // panel is read first because the pixels default depends on it.
        int pixels = object.has("pixels") ? object.get("pixels").getAsInt() : panel ? 16 : 8;
        boolean stringLights = object.has("string_lights") && object.get("string_lights").getAsBoolean();
        return new SurfaceFixtureGeometry(diffused, panel, Math.max(0, pixels), stringLights);
    }

    private SurfaceFixtureGeometryLoader() {}
}
