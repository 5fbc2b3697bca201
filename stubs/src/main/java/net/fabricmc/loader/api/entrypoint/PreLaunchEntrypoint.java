// Stand-in for Fabric Loader's pre-launch entrypoint type (Browser Overlay's stand-in host, stubs/).
package net.fabricmc.loader.api.entrypoint;

/** A {@code preLaunch} entrypoint in fabric.mod.json; the launcher calls it before the client is built. */
public interface PreLaunchEntrypoint {
    void onPreLaunch();
}
