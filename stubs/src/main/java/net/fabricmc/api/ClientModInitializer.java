// Stand-in for Fabric Loader's client entrypoint type (Browser Overlay's stand-in host, stubs/).
package net.fabricmc.api;

/** A {@code client} entrypoint in fabric.mod.json; the launcher calls it once the client exists. */
public interface ClientModInitializer {
    void onInitializeClient();
}
