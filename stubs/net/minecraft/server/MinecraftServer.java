// Stand-in for Minecraft 26.x: the game server: its registries (built-in plus the worldgen
// structure registries), its levels and a task queue that the start drains on each server tick.
package net.minecraft.server;

import java.util.ArrayDeque;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Queue;

import net.minecraft.core.Registry;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.players.NameAndId;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.levelgen.structure.BuiltinStructureSets;
import net.minecraft.world.level.levelgen.structure.BuiltinStructures;
import net.minecraft.world.level.levelgen.structure.Structure;

public abstract class MinecraftServer {
    private final RegistryAccess registryAccess;
    private final Map<ResourceKey<Level>, ServerLevel> levels = new LinkedHashMap<>();
    private final Queue<Runnable> tasks = new ArrayDeque<>();
    private int tickCount;

    protected MinecraftServer() {
        Registry<Structure> structures = BuiltinStructures.createRegistry();
        // Only these seven registries are held here, while the real server holds every built-in
        // and data-driven registry.
        this.registryAccess = new RegistryAccess(List.<Registry<?>>of(
                BuiltInRegistries.BLOCK, BuiltInRegistries.FLUID, BuiltInRegistries.ITEM,
                BuiltInRegistries.ENTITY_TYPE, BuiltInRegistries.STRUCTURE_TYPE,
                structures, BuiltinStructureSets.createRegistry(structures)));
        // Only the overworld is created here, while the real server also has the Nether and the
        // End, so getLevel gives null for those.
        levels.put(Level.OVERWORLD, new ServerLevel(this, Level.OVERWORLD, new ChunkGenerator()));
    }

    public RegistryAccess registryAccess() {
        return registryAccess;
    }

    /** The level of a dimension, or null when the server has none. */
    public ServerLevel getLevel(ResourceKey<Level> dimension) {
        return levels.get(dimension);
    }

    public ServerLevel overworld() {
        return levels.get(Level.OVERWORLD);
    }

    public Collection<ServerLevel> getAllLevels() {
        return Collections.unmodifiableCollection(levels.values());
    }

    /** Queues a task for the server thread; {@link #runTasks()} runs it. */
    public void execute(Runnable task) {
        synchronized (tasks) {
            tasks.add(task);
        }
    }

    /** Runs every queued task (including tasks queued meanwhile); returns how many ran. */
    public int runTasks() {
        int ran = 0;
        while (true) {
            Runnable task;
            synchronized (tasks) {
                task = tasks.poll();
            }
            if (task == null) {
                return ran;
            }
            task.run();
            ran++;
        }
    }

    /** One server tick: advances the levels' game time and runs the queued tasks. */
    public void tickServer() {
        tickCount++;
        for (ServerLevel level : levels.values()) {
            level.tickTime();
        }
        runTasks();
    }

    public int getTickCount() {
        return tickCount;
    }

    public abstract boolean isSingleplayerOwner(NameAndId player);
}
