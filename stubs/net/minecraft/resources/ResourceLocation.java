// Stand-in of Minecraft's ResourceLocation (Minecraft is not served here): a namespaced id.
package net.minecraft.resources;

public final class ResourceLocation {
    private final String namespace;
    private final String path;

    private ResourceLocation(String namespace, String path) {
        this.namespace = namespace;
        this.path = path;
    }

    /**
     * Nothing is checked here; Minecraft's throws on a bad namespace or path.
     */
    public static ResourceLocation fromNamespaceAndPath(String namespace, String path) {
        return new ResourceLocation(namespace, path);
    }

    public static ResourceLocation withDefaultNamespace(String path) {
        return new ResourceLocation("minecraft", path);
    }

    /** "ns:path", or "path" in the minecraft namespace; a character outside [a-z0-9_.-] (and / in the path) throws. */
    public static ResourceLocation parse(String id) {
        ResourceLocation rl = tryParse(id);
        if (rl == null) throw new IllegalArgumentException("Non [a-z0-9/._-] character in location: " + id);
        return rl;
    }

    /** As parse, or null when the id is malformed. */
    public static ResourceLocation tryParse(String id) {
        int i = id.indexOf(':');
        String namespace = i < 0 ? "minecraft" : id.substring(0, i), path = id.substring(i + 1);
        return namespace.matches("[a-z0-9_.-]*") && path.matches("[a-z0-9_./-]*") ? new ResourceLocation(namespace, path) : null;
    }

    public String getNamespace() { return namespace; }

    public String getPath() { return path; }

    @Override
    public boolean equals(Object o) {
        return o instanceof ResourceLocation r && r.namespace.equals(namespace) && r.path.equals(path);
    }

    @Override
    public int hashCode() { return 31 * namespace.hashCode() + path.hashCode(); }

    @Override
    public String toString() { return namespace + ":" + path; }
}
