package dev.evdatra.debug;

import dev.evdatra.XRayClient;
import dev.evdatra.compat.Mc;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;

/**
 * The switch for the developer toolkit. Off by default, until a developer
 * turns it on via {@code /bxray debug} (or the {@code evdatra.debug} JVM
 * property).
 *
 * <p>When it is on, broken invariants are reported – once per invariant into
 * the chat and the log, and counted for the state overlay – instead of
 * failing silently.
 */
public final class DebugMode {
    /** Report one entry per invariant, not one per frame. */
    private static final Set<String> reported = new LinkedHashSet<>();
    /**
     * Holds at most MAX_KEPT entries. A key past the cap is still marked as reported, so it is
     * logged and counted but never added here later.
     */
    private static final List<String> violations = new ArrayList<>();
    private static int total;
    // The JVM property turns debug mode on from the start.
    private static volatile boolean enabled = Boolean.getBoolean("evdatra.debug");
    private static volatile boolean bounds;
    private static volatile boolean sections;
    private static volatile boolean hud;

    private DebugMode() {
    }

    /** The master switch. Everything below only works while it is set. */
    public static boolean enabled() {
        return enabled;
    }

    public static void setEnabled(boolean value) {
        enabled = value;
        if (!value) {
            // Also drop the visual tools.
            bounds = false;
            sections = false;
            hud = false;
        }
    }

    /** Render outlines of all the mod's own visual features. */
    public static boolean bounds() {
        // The master switch gates every tool, so a tool flag left set has no effect while debug
        // mode is off.
        return enabled && bounds;
    }

    /**
     * Enabling any tool turns the master switch on. Disabling bounds also drops the section grid.
     */
    public static void setBounds(boolean value) {
        if (value) {
            enabled = true;
        } else {
            // A grid is the boxes refined; it has no meaning without them.
            sections = false;
        }
        bounds = value;
    }

    /** Render the scanned-sections grid. Implies {@link #bounds()}. */
    public static boolean sections() {
        return bounds() && sections;
    }

    public static void setSections(boolean value) {
        if (value) {
            setBounds(true);
        }
        // Turning the grid off leaves the bounds outlines as they are.
        sections = value;
    }

    /** The overlay with the X-Ray state. */
    public static boolean hud() {
        return enabled && hud;
    }

    public static void setHud(boolean value) {
        if (value) {
            enabled = true;
        }
        hud = value;
    }

    /**
     * Reports a broken invariant: counts every report, and logs it and tells
     * the developer in the chat once per invariant. Never throws – a checker
     * must not bring down the client it is supposed to watch.
     */
    public static void violation(String key, String detail) {
        boolean first;
        // One lock covers the counter, the key set and the list, because violations may be
        // reported from any thread.
        synchronized (DebugMode.class) {
            total++;
            first = reported.add(key);
            if (first && violations.size() < MAX_KEPT) {
                violations.add(key + ": " + detail);
            }
        }
        // A repeat of a known invariant only raises the counter; it is not logged or sent to chat
        // again.
        if (!first) {
            return;
        }
        XRayClient.LOGGER.warn("[debug] Invariant broken – {}: {}", key, detail);
        Minecraft client = Minecraft.getInstance();
        // Chat must be touched on the client thread, so the message is posted there. It is dropped
        // if no world is loaded by the time it runs.
        client.execute(() -> {
            if (client.level == null) {
                return; // nobody to tell
            }
            Mc.localChat(client, Component.translatable("debug.evdatra.violation", key, detail)
                        .withStyle(ChatFormatting.RED));
        });
    }

    /** Every invariant that broke since the last clear, up to {@link #MAX_KEPT}, newest last. */
    public static synchronized List<String> violations() {
        return List.copyOf(violations);
    }

    /** Total count of all reports, including duplicates by invariant. */
    public static synchronized int total() {
        return total;
    }

    public static synchronized void clear() {
        reported.clear();
        violations.clear();
        total = 0;
    }

    /**
     * For sequences that must not leave a trace: throws if an invariant broke
     * inside one, even though debug mode otherwise never crashes the client.
     */
    public static void assertClean(String where) {
        // This checks every kept violation since the last clear(). Call clear() before the
        // sequence so earlier breaks do not count against it.
        List<String> broken = violations();
        if (!broken.isEmpty()) {
            throw new AssertionError("Debug invariants broken (" + where + "): " + String.join("; ", broken));
        }
    }

    private static final int MAX_KEPT = 100;
}
