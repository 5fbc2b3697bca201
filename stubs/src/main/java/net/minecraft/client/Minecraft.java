// Stand-in for Minecraft's client: the window, the tick and frame loop (Browser Overlay's stand-in host, stubs/).
package net.minecraft.client;

import com.mojang.blaze3d.platform.Window;
import com.mojang.blaze3d.systems.RenderSystem;

import java.awt.image.BufferedImage;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientLifecycleEvents;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.rendering.v1.hud.HudElementRegistry;
import net.fabricmc.fabric.api.client.screen.v1.ScreenEvents;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.Gui;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.Screen;

import org.lwjgl.glfw.GLFW;

/**
 * No world: each frame is a plain background, the HUD elements, then the current screen and its
 * after-extract listeners. Ticks run 20 times a second: END_CLIENT_TICK, then the screen's tick().
 */
public class Minecraft {
    private static final long TICK_NANOS = 50_000_000L;
    private static final long FRAME_NANOS = 33_000_000L;
    private static final int WORLD_BACKGROUND = 0xFF5B8C3A;

    private static volatile Minecraft instance;

    public final Gui gui;
    public final Font font = new Font();
    public final KeyboardHandler keyboardHandler = new KeyboardHandler(this);
    public final MouseHandler mouseHandler = new MouseHandler(this);

    private final Window window;
    private final BufferedImage frame;
    private final Queue<Runnable> tasks = new ConcurrentLinkedQueue<>();

    /** Opens the window on the calling thread, which becomes the render thread. */
    public Minecraft(int width, int height) {
        RenderSystem.initRenderThread();
        this.window = new Window(width, height, "Minecraft (stand-in host)");
        this.frame = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        this.gui = new Gui(this);
        keyboardHandler.setup(window.handle());
        mouseHandler.setup(window.handle());
        instance = this;
    }

    public static Minecraft getInstance() {
        return instance;
    }

    public Window getWindow() {
        return window;
    }

    /** Runs the task on the loop's thread, between frames. */
    public void execute(Runnable task) {
        // This stub always queues the task, even on the loop's thread, where Minecraft's own
        // execute runs it at once.
        tasks.add(task);
    }

    /** The last frame shown in the window. Read it on the loop's thread. */
    public BufferedImage frame() {
        return frame;
    }

    /** Fires CLIENT_STARTED, loops until the window is closed, then fires CLIENT_STOPPING. */
    public void run() throws InterruptedException {
        for (ClientLifecycleEvents.ClientStarted listener : ClientLifecycleEvents.CLIENT_STARTED.listeners()) {
            listener.onClientStarted(this);
        }
        long nextTick = System.nanoTime();
        while (!GLFW.glfwWindowShouldClose(window.handle())) {
            long frameStart = System.nanoTime();
            GLFW.glfwPollEvents();
            runTasks();
            // After a stall of more than ten ticks the backlog is dropped and just one tick runs;
            // Minecraft instead runs at most ten ticks per frame.
            if (frameStart - nextTick > 10 * TICK_NANOS) {
                nextTick = frameStart;
            }
            while (frameStart - nextTick >= 0) {
                tick();
                nextTick += TICK_NANOS;
            }
            renderFrame();
            // Frames are capped near 30 a second by sleeping; Minecraft's cap comes from its
            // framerate option.
            long spare = FRAME_NANOS - (System.nanoTime() - frameStart);
            if (spare > 0) {
                Thread.sleep(spare / 1_000_000L);
            }
        }
        for (ClientLifecycleEvents.ClientStopping listener : ClientLifecycleEvents.CLIENT_STOPPING.listeners()) {
            listener.onClientStopping(this);
        }
        runTasks();
        window.close();
    }

    private void runTasks() {
        Runnable task;
        while ((task = tasks.poll()) != null) {
            task.run();
        }
    }

    private void tick() {
        for (ClientTickEvents.EndTick listener : ClientTickEvents.END_CLIENT_TICK.listeners()) {
            listener.onEndTick(this);
        }
        Screen screen = gui.screen();
        if (screen != null) {
            screen.tick();
        }
    }

    private void renderFrame() {
        int mouseX = (int) mouseHandler.xpos();
        int mouseY = (int) mouseHandler.ypos();
        GuiGraphicsExtractor graphics = new GuiGraphicsExtractor(frame);
        graphics.fill(0, 0, window.width(), window.height(), WORLD_BACKGROUND);
        for (HudElementRegistry.HudElement element : HudElementRegistry.elements()) {
            element.extractRenderState(graphics, 1f);
        }
        Screen screen = gui.screen();
        if (screen != null) {
            screen.extractRenderState(graphics, mouseX, mouseY, 1f);
            for (ScreenEvents.AfterExtract listener : ScreenEvents.afterExtract(screen).listeners()) {
                listener.afterExtract(screen, graphics, mouseX, mouseY, 1f);
            }
        }
        graphics.close();
        window.show(frame);
    }
}
