// Plain stand-in for Minecraft: a namespaced id "namespace:path".
package net.minecraft.resources;


public class Identifier implements Comparable<Identifier> {
    public static final String DEFAULT_NAMESPACE = "minecraft";
    public static final char NAMESPACE_SEPARATOR = ':';

    private final String namespace;
    private final String path;

    protected Identifier(String namespace, String path) { this.namespace = namespace; this.path = path; }

    /**
     * Invalid parts throw IllegalArgumentException here, unlike Minecraft, which throws its own
     * exception class for bad identifiers.
     */
    public static Identifier fromNamespaceAndPath(String namespace, String path) {
        if (!isValidNamespace(namespace)) throw new IllegalArgumentException("Non [a-z0-9_.-] character in namespace of location: " + namespace + ":" + path);
        if (!isValidPath(path)) throw new IllegalArgumentException("Non [a-z0-9/._-] character in path of location: " + namespace + ":" + path);
        return new Identifier(namespace, path);
    }
    public static Identifier withDefaultNamespace(String path) { return fromNamespaceAndPath(DEFAULT_NAMESPACE, path); }
    public static Identifier parse(String text) { return bySeparator(text, NAMESPACE_SEPARATOR); }
    public static Identifier bySeparator(String text, char sep) {
        int i = text.indexOf(sep);
        if (i < 0) return withDefaultNamespace(text);
        String ns = text.substring(0, i), p = text.substring(i + 1);
        return fromNamespaceAndPath(ns.isEmpty() ? DEFAULT_NAMESPACE : ns, p);
    }

    public static boolean isValidNamespace(String ns) {
        if (ns.isEmpty()) return false;
        for (int i = 0; i < ns.length(); i++) { char c = ns.charAt(i); if (!(c == '_' || c == '-' || c == '.' || c >= 'a' && c <= 'z' || c >= '0' && c <= '9')) return false; }
        return true;
    }
    public static boolean isValidPath(String p) {
        for (int i = 0; i < p.length(); i++) { char c = p.charAt(i); if (!(c == '_' || c == '-' || c == '.' || c == '/' || c >= 'a' && c <= 'z' || c >= '0' && c <= '9')) return false; }
        return true;
    }

    public String getNamespace() { return namespace; }
    public String getPath() { return path; }
    public Identifier withPath(String p) { return fromNamespaceAndPath(namespace, p); }
    public Identifier withSuffix(String suffix) { return withPath(path + suffix); }

    @Override public String toString() { return namespace + ":" + path; }
    @Override public boolean equals(Object o) { return this == o || o instanceof Identifier i && namespace.equals(i.namespace) && path.equals(i.path); }
    @Override public int hashCode() { return 31 * namespace.hashCode() + path.hashCode(); }
    @Override public int compareTo(Identifier o) { int c = path.compareTo(o.path); return c != 0 ? c : namespace.compareTo(o.namespace); }
}
