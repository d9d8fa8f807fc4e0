package dev.evdatra.config;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;

import dev.evdatra.XRayClient;
import dev.evdatra.compat.Platform;

import java.io.BufferedReader;
import java.io.IOException;
import java.nio.file.AtomicMoveNotSupportedException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;

/**
 * Evdatra-owned configuration file storage.
 */
public final class XRayConfigManager {
    /**
     * Pretty printing keeps the saved file readable and editable by hand.
     */
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
    private static final Path FILE = Platform.configDir().resolve("evdatra.json");
    private static XRayConfig config = new XRayConfig();

    /** Returns the currently active configuration object. */
    public static XRayConfig get() {
        return config;
    }

    /** Loads from disk or keeps the default in memory. */
    public static void load() {
        if (Files.exists(FILE)) {
            try (BufferedReader reader = Files.newBufferedReader(FILE)) {
                // The raw tree is kept so migration can tell a key missing from the file apart
                // from a field that Gson filled with a default.
                JsonObject root = GSON.fromJson(reader, JsonObject.class);
                XRayConfig loaded = GSON.fromJson(root, XRayConfig.class);
                // An empty file parses to null, so the defaults stay in place.
                if (loaded != null) {
                    // Older files only had the global block list and no mob ESP groups.
                    if (root.has("visibleBlocks") && !root.has("presets")) {
                        loaded.migrateLegacyVisibleBlocks(loaded.visibleBlocks);
                    }
                    if (!root.has("mobEspGroups")) {
                        loaded.migrateLegacyMobEsp();
                    }
                    config = loaded;
                }
            } catch (Exception e) {
                // Keep a copy of the unreadable file; the current settings stay in use.
                XRayClient.LOGGER.warn("[XRay] Invalid configuration; preserving a backup and using defaults", e);
                try {
                    // The timestamp keeps each backup. Files.copy without REPLACE_EXISTING fails
                    // if the target already exists.
                    Files.copy(FILE, FILE.resolveSibling("evdatra.invalid-" + System.currentTimeMillis() + ".json"));
                } catch (IOException backupError) {
                    XRayClient.LOGGER.warn("[XRay] Could not back up config", backupError);
                }
            }
        }
        // Runs on every path, including no file and a failed parse, so the settings in use are
        // always sanitized.
        config.sanitize();
    }

    /** Replaces in-memory settings with defaults. Disk is written by {@link #save()}. */
    public static void reset() {
        config = new XRayConfig();
    }

    /** Writes JSON atomically so a crash cannot leave a truncated config. */
    public static void save() {
        config.sanitize();
        // The temp file sits in the same directory so the move can be a same-filesystem rename.
        Path tmp = FILE.resolveSibling("evdatra.json.tmp");
        try {
            Files.createDirectories(FILE.getParent());
            Files.writeString(tmp, GSON.toJson(config));
            try {
                Files.move(tmp, FILE, StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.ATOMIC_MOVE);
            } catch (AtomicMoveNotSupportedException ignored) {
                // Fallback: still a replace, but not atomic.
                Files.move(tmp, FILE, StandardCopyOption.REPLACE_EXISTING);
            }
        } catch (IOException e) {
            XRayClient.LOGGER.error("[XRay] Could not save configuration", e);
        }
    }
}
