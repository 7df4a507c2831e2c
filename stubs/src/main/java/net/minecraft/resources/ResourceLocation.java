// Plain stand-in for Minecraft: the older name of a namespaced id, kept because the mod and the Sodium stand-in
// still use it; it is an Identifier (equal to the Identifier with the same text).
package net.minecraft.resources;

public final class ResourceLocation extends Identifier {
    private ResourceLocation(Identifier id) { super(id.getNamespace(), id.getPath()); }

    public static ResourceLocation fromNamespaceAndPath(String namespace, String path) { return new ResourceLocation(Identifier.fromNamespaceAndPath(namespace, path)); }
    public static ResourceLocation withDefaultNamespace(String path) { return new ResourceLocation(Identifier.withDefaultNamespace(path)); }
    public static ResourceLocation parse(String text) { return new ResourceLocation(Identifier.parse(text)); }
    public static ResourceLocation of(Identifier id) { return id instanceof ResourceLocation r ? r : new ResourceLocation(id); }
}
