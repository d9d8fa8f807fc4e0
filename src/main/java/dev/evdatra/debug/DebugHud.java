/*
 * Keeps a colored text overlay summing up X-Ray, highlight scanning, mob ESP and structure finder
 * state while debug HUD mode is on. tick must run regularly: it counts ticks and, every
 * UPDATE_TICKS ticks, replaces the cached lines with a fresh result of build, which polls the
 * render, cache and finder classes. draw only paints that cached list at the top left, one row per
 * line on a translucent background. The static lines and ticks fields are the only state that
 * tick, draw and lines() share.
 */
package dev.evdatra.debug;

import dev.evdatra.compat.RendererCompatibility;
import dev.evdatra.config.XRayConfig;
import dev.evdatra.config.XRayConfigManager;
import dev.evdatra.render.HighlightCache;
import dev.evdatra.render.MobEspRenderer;
import dev.evdatra.render.StructureFinder;
import dev.evdatra.render.XRayRenderController;
import dev.evdatra.render.XRayState;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.world.entity.Entity;

/**
 * The state overlay debug mode shows: what X-Ray is doing and, whenever an
 * invariant breaks, why. Built every {@value #UPDATE_TICKS} ticks so reading
 * it doesn't flicker.
 */
public final class DebugHud {

    private static final int UPDATE_TICKS = 10;

    private static final int TEXT = 0xFFE0E0E0;
    private static final int TITLE = 0xFFFFFFFF;
    private static final int GOOD = 0xFF60FF60;
    private static final int BAD = 0xFFFF5050;
    private static final int BACKGROUND = 0x90505050;

    private record Line(String text, int color) {
    }

    /**
     * Always replaced with a new immutable list and never changed in place, so a reader holding
     * the old list keeps a consistent snapshot.
     */
    private static List<Line> lines = List.of();
    /**
     * Starts at UPDATE_TICKS so the first tick rebuilds at once: ++ticks gives 11, which is not
     * below 10.
     */
    private static int ticks = UPDATE_TICKS;

    private DebugHud() {
    }

    public static void tick(Minecraft client) {
        // Clearing here means draw shows nothing while the mode is off or no world is loaded.
        // Resetting ticks makes the overlay rebuild on the first tick after returning.
        if (!DebugMode.hud() || client.level == null) {
            lines = List.of();
            ticks = UPDATE_TICKS;
            return;
        }
        // After a rebuild ticks is 0, ticks 1 to 9 return early, and the tenth call rebuilds
        // again.
        if (++ticks < UPDATE_TICKS) {
            return;
        }
        ticks = 0;
        lines = build(client);
    }

    /** Plain text lines – the basis for the chat summary. */
    public static List<String> lines() {
        return lines.stream().map(Line::text).toList();
    }

    public static void draw(GuiGraphicsExtractor g) {
        // The field is read once, so the loop uses one list even if tick swaps it meanwhile.
        List<Line> current = lines;
        // hud() is checked again because a stale list survives until the next tick clears it.
        if (current.isEmpty() || !DebugMode.hud()) {
            return;
        }
        Minecraft client = Minecraft.getInstance();
        if (hidden(client)) {
            return;
        }
        Font font = client.font;
        int x = 2;
        int y = 2;
        for (Line line : current) {
            // The background reaches one pixel past the text on the left and right and one above
            // it. Rows touch because y advances by exactly lineHeight.
            g.fill(x - 1, y - 1, x + 1 + font.width(line.text()), y + font.lineHeight - 1, BACKGROUND);
            g.text(font, line.text(), x, y, line.color(), false);
            y += font.lineHeight;
        }
    }

    private static boolean hidden(Minecraft client) {
        if (client.gui.hud.isHidden()) {
            return true; // F1, like for every other HUD element
        }
        // Either F1 or the open F3 overlay suppresses drawing; build still runs on its own
        // schedule.
        return client.debugEntries.isOverlayVisible(); // F3 overlay
    }

    private static List<Line> build(Minecraft client) {
        List<Line> out = new ArrayList<>();
        XRayConfig config = XRayConfigManager.get();
        // The alarm always comes first and in red as soon as something has
        // broken – never scroll the chat for it.
        int broken = DebugMode.violations().size();
        // Shows distinct kept invariants and total reports. For example, 2 invariants reported 5
        // times read "2 broken (5x)".
        out.add(new Line("Better X-Ray debug | checks: "
                + (broken == 0 ? "ok" : broken + " broken (" + DebugMode.total() + "x), /bxray debug"),
                broken == 0 ? TITLE : BAD));

        XRayState.Snapshot snapshot = XRayState.get();
        // Tri-state: null adds nothing, true adds " + shader pack", false adds " + Iris".
        Boolean shader = RendererCompatibility.shaderPackActive();
        // The faint figure that matters: the opacity X-Ray really drew with.
        String faint = XRayState.faintUnsupported()
                ? "hidden (shader)"
                : XRayState.faintEncoded() ? "shader patch"
                : Math.round(snapshot.opacity() * 100f) + "%";
        // Empty when the snapshot has wireframe off. When the snapshot wants it but
        // XRayState.wireframe() is false, it is marked inactive instead of showing an opacity.
        String wireframe = !snapshot.wireframe() ? ""
                : XRayState.wireframe()
                        ? " | wireframe " + Math.round(snapshot.wireframeOpacity() * 100f) + "%"
                        : " | wireframe (inactive)";
        out.add(new Line("X-Ray: " + onOff(snapshot.enabled())
                + ", Cave-Find " + onOff(snapshot.caveFind())
                + " | " + RendererCompatibility.debugPath()
                + (shader == null ? "" : shader ? " + shader pack" : " + Iris")
                + " | faint " + faint + wireframe,
                XRayState.supported() ? TEXT : BAD));
        // A value of 0 means no rebuild has been recorded, so the age part is left out.
        long since = XRayRenderController.lastRebuildMillis();
        out.add(new Line("  " + (XRayState.supported() ? "" : "UNSUPPORTED, ") + snapshot.visible().size()
                + " blocks selected"
                + " | rebuilds " + XRayRenderController.rebuilds()
                + " (+" + XRayRenderController.targetedRebuilds() + " targeted)"
                + (since == 0 ? "" : ", last " + seconds(System.currentTimeMillis() - since) + " ago"),
                XRayState.supported() ? TEXT : BAD));

        HighlightCache.Stats h = HighlightCache.stats(client);
        if (!h.active()) {
            out.add(new Line("Highlight: off", TEXT));
        } else {
            out.add(new Line("Highlight: range "
                    + (h.limited() ? Math.round(h.range()) + " blocks" : "render distance (" + h.viewChunks() + " chunks)")
                    + " | " + h.scannedSections() + " sections scanned, " + h.queuedSections()
                    + " queued, " + h.sectionsWithHits() + " with hits", TEXT));
            out.add(new Line("  " + h.indexedPositions() + " blocks" + (HighlightCache.capped() ? " (limit reached)" : "")
                    + ", " + (config.groupVeins ? h.veins() + " veins (built " + h.veinRebuilds()
                            + "x, " + millis(h.lastVeinNanos()) + ")" : "veins off")
                    + " | drawn " + h.drawnBoxes() + " boxes, " + h.drawnTracers() + " tracers", TEXT));
            // Only counts as too far when a limit exists (a negative allowed value means none) and
            // the scan went past it. Any section outside also turns the line red; otherwise it is
            // green.
            boolean far = h.farthestAllowed() >= 0 && h.farthestScanned() > h.farthestAllowed();
            out.add(new Line("  farthest scan " + Math.round(h.farthestScanned())
                    + (h.farthestAllowed() >= 0 ? " / " + Math.round(h.farthestAllowed()) + " blocks" : " blocks")
                    + " | outside " + h.outsideSections(),
                    far || h.outsideSections() > 0 ? BAD : GOOD));
            out.add(new Line("  last tick " + h.lastTickSections() + " sections in "
                    + millis(h.lastTickNanos()) + " (max " + millis(h.maxTickNanos()) + ")", TEXT));
        }

        // Same classifier the renderers share, so the numbers add up with what
        // is drawn.
        int entities = 0;
        int targets = 0;
        int boxes = 0;
        int tracers = 0;
        int hidden = 0;
        // Entities without ESP settings are not targets. They only count toward the Hide Mobs
        // figure.
        for (Entity entity : client.level.entitiesForRendering()) {
            entities++;
            XRayConfig.ResolvedEsp settings = MobEspRenderer.settings(entity);
            if (settings == null) {
                if (XRayState.hideMob(entity)) {
                    hidden++;
                }
                continue;
            }
            targets++;
            if (settings.style() == XRayConfig.EspStyle.BOX) {
                boxes++;
            }
            if (config.mobEspTracersEnabled && settings.tracer()) {
                tracers++;
            }
        }
        out.add(new Line("ESP: " + onOff(config.mobEspEnabled)
                + ", range " + (config.mobEspRangeBlocks > 0 ? config.mobEspRangeBlocks + " blocks" : "unlimited")
                + " | " + entities + " entities, " + targets + " targets", TEXT));
        // Outlines are derived, not counted: each non-box target is an outline. For example, 7
        // targets with 3 boxes give 4 outlines. Tracers are eligible ones, next to what the
        // renderer last drew.
        out.add(new Line("  " + boxes + " boxes, " + (targets - boxes) + " outlines, " + tracers
                + " tracers (" + MobEspRenderer.lastDrawnTracers() + " drawn)"
                    + (XRayState.enabled() && config.hideMobs != XRayConfig.HideMobs.OFF
                            ? " | Hide Mobs " + config.hideMobs.name().toLowerCase(Locale.ROOT)
                                + ": " + hidden + " hidden" : ""),
                TEXT));

        StructureFinder.Stats s = StructureFinder.stats();
        // Checked in order: a disabled config wins over availability, and stats are read but shown
        // only when both pass.
        if (!config.structureFinderEnabled) {
            out.add(new Line("Structures: off", TEXT));
        } else if (!s.available()) {
            out.add(new Line("Structures: unavailable (no integrated server)", TEXT));
        } else {
            out.add(new Line("Structures: " + s.found() + " found, " + s.drawnBoxes() + " drawn | epoch "
                    + s.epoch() + (s.scanning() ? ", scanning" : ""), TEXT));
            out.add(new Line("  last scan: radius " + s.radius() + " chunks, " + s.chunks()
                    + " chunks read in " + millis(s.scanNanos()), TEXT));
        }
        return List.copyOf(out);
    }

    private static String onOff(boolean value) {
        return value ? "on" : "off";
    }

    private static String millis(long nanos) {
        // Locale.ROOT keeps a dot as the decimal separator. For example, 1_234_567 ns gives "1.23
        // ms".
        return String.format(Locale.ROOT, "%.2f ms", nanos / 1_000_000.0);
    }

    private static String seconds(long millis) {
        // Integer division truncates: 59_999 ms gives "59 s" and 125_000 ms gives "2 min".
        return millis < 60_000 ? millis / 1000 + " s" : millis / 60_000 + " min";
    }
}
