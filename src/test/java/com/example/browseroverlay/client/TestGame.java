package com.example.browseroverlay.client;

import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assertions.fail;

import java.awt.Robot;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.main.Main;

import org.lwjgl.glfw.GLFW;

/**
 * Starts the mod the way a player does: the stand-in launcher reads fabric.mod.json and runs
 * the game loop on its own thread. Input goes through the host's GLFW callback handlers, or
 * through the X server (java.awt.Robot) where the mod polls real key state.
 */
public final class TestGame {
    /** Shared by every test JVM so Chromium is installed once. */
    public static final Path GAME_DIR = Path.of("target", "game").toAbsolutePath();
    /**
     * The same file that OverlayConfig loads from under the game dir.
     */
    public static final Path CONFIG = GAME_DIR.resolve("config").resolve("browseroverlay.json");

    private static Thread loop;

    private TestGame() {
    }

    /** Chromium natives are served for x86_64 Linux only. */
    public static boolean engineExpected() {
        String arch = System.getProperty("os.arch");
        // The JVM reports this architecture as either "amd64" or "x86_64".
        return System.getProperty("os.name").toLowerCase().contains("linux")
                && (arch.equals("amd64") || arch.equals("x86_64"));
    }

    /** Launches with {@code configJson} as config/browseroverlay.json, or with none when null. */
    public static Minecraft start(String configJson) throws Exception {
        Files.createDirectories(CONFIG.getParent());
        // Deleted first, so that a file left by an earlier run cannot stand in for the defaults.
        Files.deleteIfExists(CONFIG);
        if (configJson != null) {
            Files.writeString(CONFIG, configJson, StandardCharsets.UTF_8);
        }
        // The game loop runs on this thread, never on the test's thread. Every read of game state
        // goes through onLoop.
        loop = new Thread(() -> {
            try {
                Main.run(new String[] {"--gameDir", GAME_DIR.toString()});
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }, "Render thread");
        // Daemon, so a loop that never ends cannot keep the test JVM alive.
        loop.setDaemon(true);
        loop.start();
        waitFor(() -> Minecraft.getInstance() != null, "the client to start", 30);
        // A non-null instance does not yet mean tasks run. This returns only once the loop has
        // executed one.
        onLoop(() -> null);
        return Minecraft.getInstance();
    }

    /** A config whose homepage is a page file in the game folder, so no page comes from outside this machine. */
    public static String localHomepageConfig() throws Exception {
        Path page = GAME_DIR.resolve("home.html");
        Files.createDirectories(GAME_DIR);
        Files.writeString(page, "<title>Home</title><body style='background:#ff0000'>", StandardCharsets.UTF_8);
        return "{\"homepage\": \"" + page.toUri() + "\"}";
    }

    /** Closes the window as a player would and waits for the loop to end. */
    public static void closeWindow() throws Exception {
        onLoop(() -> {
            GLFW.glfwSetWindowShouldClose(handle(), true);
            return null;
        });
        // Waits at most 60 s, and the assertion fails if the loop is still running.
        loop.join(60_000);
        assertTrue(!loop.isAlive(), "the game loop ended");
    }

    public static long handle() {
        return Minecraft.getInstance().getWindow().handle();
    }

    /**
     * Runs the task on the loop thread and blocks for at most 30 s. A task's exception comes back
     * wrapped in an ExecutionException.
     */
    public static <T> T onLoop(Callable<T> task) throws Exception {
        CompletableFuture<T> result = new CompletableFuture<>();
        Minecraft.getInstance().execute(() -> {
            try {
                result.complete(task.call());
            } catch (Throwable t) {
                result.completeExceptionally(t);
            }
        });
        return result.get(30, TimeUnit.SECONDS);
    }

    public static void waitFor(BooleanSupplier condition, String what, int seconds) throws Exception {
        // The long multiply avoids int overflow for large waits. The condition is polled every 50
        // ms.
        long end = System.currentTimeMillis() + seconds * 1000L;
        while (System.currentTimeMillis() < end) {
            // Once the client exists, the condition is checked on the loop thread; before that, on
            // the caller's thread.
            if (Minecraft.getInstance() != null ? onLoop(condition::getAsBoolean) : condition.getAsBoolean()) {
                return;
            }
            Thread.sleep(50);
        }
        fail("timed out waiting for " + what);
    }

    public static Screen screen() throws Exception {
        return onLoop(() -> Minecraft.getInstance().gui.screen());
    }

    // ---- input through the host's callbacks ----------------------------------

    public static void move(double x, double y) throws Exception {
        onLoop(() -> {
            Minecraft.getInstance().mouseHandler.onMove(handle(), x, y);
            return null;
        });
    }

    public static void button(int button, int action) throws Exception {
        onLoop(() -> {
            Minecraft.getInstance().mouseHandler.onButton(handle(), button, action, 0);
            return null;
        });
    }

    public static void click(double x, double y) throws Exception {
        move(x, y);
        button(GLFW.GLFW_MOUSE_BUTTON_LEFT, GLFW.GLFW_PRESS);
        button(GLFW.GLFW_MOUSE_BUTTON_LEFT, GLFW.GLFW_RELEASE);
        // Kept above the double-click interval the page and the overlay apply.
        Thread.sleep(260); // so the next click is not a double click
    }

    /** Presses at (x1, y1), moves in steps to (x2, y2) and releases there. */
    public static void drag(double x1, double y1, double x2, double y2) throws Exception {
        move(x1, y1);
        button(GLFW.GLFW_MOUSE_BUTTON_LEFT, GLFW.GLFW_PRESS);
        for (int step = 1; step <= 4; step++) {
            // Four equal steps with no rounding. From (0, 0) to (100, 40): (25, 10), (50, 20),
            // (75, 30), (100, 40).
            move(x1 + (x2 - x1) * step / 4, y1 + (y2 - y1) * step / 4);
        }
        button(GLFW.GLFW_MOUSE_BUTTON_LEFT, GLFW.GLFW_RELEASE);
    }

    public static void press(int key, int modifiers) throws Exception {
        onLoop(() -> {
            // Press and release run in one loop task, so no tick sees the key held down.
            Minecraft.getInstance().keyboardHandler.keyPress(handle(), key, 0, GLFW.GLFW_PRESS, modifiers);
            Minecraft.getInstance().keyboardHandler.keyPress(handle(), key, 0, GLFW.GLFW_RELEASE, modifiers);
            return null;
        });
    }

    public static void press(int key) throws Exception {
        press(key, 0);
    }

    /** Types each character as GLFW reports a key stroke: key press, the character, key release. */
    public static void type(String text) throws Exception {
        onLoop(() -> {
            text.codePoints().forEach(c -> {
                // GLFW key codes for letters and digits equal their uppercase ASCII. An uppercase
                // letter adds Shift.
                int key = Character.toUpperCase(c);
                int mods = Character.isUpperCase(c) ? GLFW.GLFW_MOD_SHIFT : 0;
                Minecraft.getInstance().keyboardHandler.keyPress(handle(), key, 0, GLFW.GLFW_PRESS, mods);
                Minecraft.getInstance().keyboardHandler.charTyped(handle(), c, mods);
                Minecraft.getInstance().keyboardHandler.keyPress(handle(), key, 0, GLFW.GLFW_RELEASE, mods);
            });
            return null;
        });
    }

    // ---- input through the X server ------------------------------------------

    /** Holds the AWT keys down in order, lets the game poll them, then releases them. */
    public static void chord(int... awtKeys) throws Exception {
        // Needs an X display; chord cannot run headless.
        Robot robot = new Robot();
        onLoop(() -> {
            // Focused first so that the X server sends the keys to the game window.
            GLFW.glfwFocusWindow(handle());
            return null;
        });
        int[] x = new int[1];
        int[] y = new int[1];
        onLoop(() -> {
            GLFW.glfwGetWindowPos(handle(), x, y);
            return null;
        });
        // Puts the pointer 5 px inside the window's top-left corner.
        robot.mouseMove(x[0] + 5, y[0] + 5);
        for (int key : awtKeys) {
            robot.keyPress(key);
            // The gap lets a modifier be down before the next key arrives.
            Thread.sleep(120);
        }
        Thread.sleep(200);
        // Held until a tick has polled them, however slow the loop runs.
        onLoop(() -> null);
        Thread.sleep(60);
        onLoop(() -> null);
        onLoop(() -> null);
        // Released in reverse order, so the modifier stays down until the main key is up.
        for (int i = awtKeys.length - 1; i >= 0; i--) {
            robot.keyRelease(awtKeys[i]);
        }
        // Lets a tick see the release before the next step runs.
        Thread.sleep(200);
    }

    // ---- what the screen draws ------------------------------------------------

    /** The texts a screen draws in one frame, drawn into a scratch image. */
    public static List<String> textsDrawnBy(Screen screen) throws Exception {
        return onLoop(() -> {
            Minecraft mc = Minecraft.getInstance();
            List<String> texts = new ArrayList<>();
            // A window-sized scratch image. The override records each string and still draws it.
            GuiGraphicsExtractor recorder = new GuiGraphicsExtractor(new java.awt.image.BufferedImage(
                    mc.getWindow().width(), mc.getWindow().height(), java.awt.image.BufferedImage.TYPE_INT_RGB)) {
                @Override
                public void text(Font font, String text, int x, int y, int color, boolean shadow) {
                    texts.add(text);
                    super.text(font, text, x, y, color, shadow);
                }
            };
            // Mouse at (0, 0) with partial tick 1.
            screen.extractRenderState(recorder, 0, 0, 1f);
            recorder.close();
            return texts;
        });
    }
}
