// Stand-in launcher, playing Fabric Loader's and Minecraft's part (Browser Overlay's stand-in host, stubs/).
package net.minecraft.client.main;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStreamReader;
import java.io.Reader;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.loader.api.FabricLoader;
import net.fabricmc.loader.api.entrypoint.PreLaunchEntrypoint;
import net.minecraft.client.Minecraft;

/**
 * Reads every {@code fabric.mod.json} on the classpath, runs the {@code preLaunch} entrypoints,
 * opens the client, runs the {@code client} entrypoints and then the game loop until the window closes.
 * Options: {@code --gameDir DIR}, {@code --width N}, {@code --height N}.
 */
public final class Main {
    private Main() {
    }

    public static void main(String[] args) throws Exception {
        run(args);
        System.exit(0);
    }

    /** Runs the game on the calling thread; returns once the window has closed. */
    public static void run(String[] args) throws Exception {
        FabricLoader.getInstance().setGameDir(Path.of(option(args, "--gameDir", ".")));
        int width = Integer.parseInt(option(args, "--width", "1280"));
        int height = Integer.parseInt(option(args, "--height", "720"));

        List<JsonObject> mods = new ArrayList<>();
        for (URL url : Collections.list(Main.class.getClassLoader().getResources("fabric.mod.json"))) {
            try (Reader reader = new InputStreamReader(url.openStream(), StandardCharsets.UTF_8)) {
                mods.add(JsonParser.parseReader(reader).getAsJsonObject());
            }
        }
        for (Object entrypoint : entrypoints(mods, "preLaunch")) {
            ((PreLaunchEntrypoint) entrypoint).onPreLaunch();
        }
        Minecraft minecraft = new Minecraft(width, height);
        // Fabric Loader runs the main entrypoints between preLaunch and client; this stub runs
        // only preLaunch and client ones.
        for (Object entrypoint : entrypoints(mods, "client")) {
            ((ClientModInitializer) entrypoint).onInitializeClient();
        }
        minecraft.run();
    }

    private static List<Object> entrypoints(List<JsonObject> mods, String kind) throws ReflectiveOperationException {
        List<Object> found = new ArrayList<>();
        for (JsonObject mod : mods) {
            JsonObject all = mod.getAsJsonObject("entrypoints");
            JsonArray names = all == null ? null : all.getAsJsonArray(kind);
            if (names == null) {
                continue;
            }
            for (JsonElement name : names) {
                // Entries must be plain class-name strings here, while Fabric Loader also accepts
                // objects with an adapter and value.
                found.add(Class.forName(name.getAsString()).getDeclaredConstructor().newInstance());
            }
        }
        return found;
    }

    private static String option(String[] args, String name, String fallback) {
        for (int i = 0; i + 1 < args.length; i++) {
            if (args[i].equals(name)) {
                return args[i + 1];
            }
        }
        return fallback;
    }
}
