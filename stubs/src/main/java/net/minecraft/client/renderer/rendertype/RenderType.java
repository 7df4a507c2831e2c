// Plain stand-in for Minecraft: a named render type (its setup kept for the render summary).
package net.minecraft.client.renderer.rendertype;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class RenderType {
    private static final List<RenderType> CREATED = new ArrayList<>();
    private final String name;
    private final RenderSetup setup;

    private RenderType(String name, RenderSetup setup) {
        this.name = name;
        this.setup = setup;
    }

    public static RenderType create(String name, RenderSetup setup) {
        RenderType type = new RenderType(name, setup);
        CREATED.add(type);
        return type;
    }

    /** Every render type created so far (the host checks the textures they name). */
    public static List<RenderType> hostCreated() {
        return Collections.unmodifiableList(CREATED);
    }

    public String name() {
        return name;
    }

    public RenderSetup setup() {
        return setup;
    }

    @Override
    public String toString() {
        return name;
    }
}
