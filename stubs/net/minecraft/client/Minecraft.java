// Stand-in for Minecraft 26.x: the client singleton. A plain host stand-in; the start in
// net.minecraft.client.main.Main creates it and drives its ticks.
package net.minecraft.client;

import java.nio.file.Path;
import java.util.ArrayDeque;
import java.util.Queue;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.Gui;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.server.IntegratedServer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.HitResult;

public class Minecraft {
    private static Minecraft instance;

    public final Path gameDirectory;
    public final Options options;
    public final Gui gui;
    public final Font font = new Font();
    public final KeyboardHandler keyboardHandler = new KeyboardHandler(this);
    public final DebugScreenEntryList debugEntries = new DebugScreenEntryList();
    public final net.minecraft.client.renderer.extract.LevelExtractor levelExtractor =
            new net.minecraft.client.renderer.extract.LevelExtractor();
    public LocalPlayer player;
    public ClientLevel level;
    public HitResult hitResult;
    private IntegratedServer singleplayerServer;
    private InputType lastInputType = InputType.NONE;
    private final Queue<Runnable> tasks = new ArrayDeque<>();

    public Minecraft(Path gameDirectory) {
        this.gameDirectory = gameDirectory;
        this.options = new Options(gameDirectory.resolve("options.txt"));
        this.gui = new Gui(this);
        instance = this;
    }

    public static Minecraft getInstance() {
        return instance;
    }

    public boolean hasSingleplayerServer() {
        return singleplayerServer != null;
    }

    public IntegratedServer getSingleplayerServer() {
        return singleplayerServer;
    }

    public void setSingleplayerServer(IntegratedServer server) {
        this.singleplayerServer = server;
    }

    public Entity getCameraEntity() {
        // Always the player here; the game returns its camera entity, which is another entity
        // while spectating one.
        return player;
    }

    public InputType getLastInputType() {
        return lastInputType;
    }

    public void setLastInputType(InputType type) {
        this.lastInputType = type;
    }

    /** Queues a task for the client thread; the start runs queued tasks at each tick. */
    public void execute(Runnable task) {
        synchronized (tasks) {
            tasks.add(task);
        }
    }

    public void runTasks() {
        while (true) {
            Runnable task;
            synchronized (tasks) {
                task = tasks.poll();
            }
            if (task == null) return;
            task.run();
        }
    }
}
