// Plain stand-in for Minecraft: a named render type (its setup kept for the render summary).
package net.minecraft.client.renderer.rendertype;

public final class RenderType {
    private final String name;
    private final RenderSetup setup;

    private RenderType(String name, RenderSetup setup) {
        this.name = name;
        this.setup = setup;
    }

    public static RenderType create(String name, RenderSetup setup) {
        return new RenderType(name, setup);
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
