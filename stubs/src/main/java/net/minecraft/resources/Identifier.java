// Stand-in for Minecraft's Identifier (Browser Overlay's stand-in host, stubs/).
package net.minecraft.resources;

public record Identifier(String namespace, String path) {
    public static Identifier fromNamespaceAndPath(String namespace, String path) {
        // No character check here, unlike Minecraft, which throws on invalid names.
        return new Identifier(namespace, path);
    }
}
