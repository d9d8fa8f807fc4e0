/*
 * Draws the translucent look of the mod's screens using two primitives: surface (a gradient fill
 * with corners cut to a circle, a rim and a top highlight) and ring (a rounded 1-px outline). Each
 * widget routine picks ARGB colours from its state (active, hovered, focused, on) and passes them
 * to surface, and button also draws an accent ring when focused. inset gives the horizontal cut-in
 * for each pixel row of a corner, and lerp blends two ARGB colours channel by channel so each
 * corner row takes its colour from the same gradient as the body. The class holds no state, and
 * owns decides by class-name prefix whether a screen belongs to the mod.
 */
package dev.evdatra.gui;

import dev.evdatra.compat.Mc;

import java.util.Objects;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.network.chat.Component;

/**
 * Glass-style chrome for the EvdaTra screens.
 *
 * <p>Every routine is an overlay: a translucent gradient body, a 1-px rim and
 * rounded corners whose outer pixels are left transparent.
 */
public final class GlassTheme {
    public static final boolean ENABLED = true;

    public static final int ACCENT = 0xFF5AC8FA;
    public static final int TEXT = 0xFFFFFFFF;
    public static final int TEXT_MUTED = 0xFFA9B4C2;

    /**
     * Default corner radius for buttons, fields and list rows.
     */
    public static final int RADIUS = 4;

    private GlassTheme() {
    }

    /** True while the current screen is one of this mod's screens. */
    public static boolean active() {
        return owns(Mc.screen());
    }

    /** True for screens whose class lives in this mod's gui package. */
    public static boolean owns(Object screen) {
        // A plain prefix match, so classes in subpackages and nested classes count too; null gives
        // false.
        return screen != null && screen.getClass().getName().startsWith("dev.evdatra.gui.");
    }

    public static boolean keyboardFocus(boolean focused) {
        // Gives false when the last input came from the mouse, even if the widget has focus.
        return focused && Minecraft.getInstance().getLastInputType().isKeyboard();
    }

    public static void title(GuiGraphicsExtractor graphics, Font font, Component title, int centerX, int y) {
        graphics.centeredText(font, title, centerX, y, TEXT);
        // Short accent rule just below the title line.
        int ruleY = y + font.lineHeight + 1;
        surface(graphics, centerX - 12, ruleY, centerX + 12, ruleY + 2, 1, ACCENT, ACCENT, 0, 0);
    }

    public static void backdrop(GuiGraphicsExtractor graphics, int width, int height) {
        // A darkening wash over the whole screen, plus an accent tint across the top band.
        graphics.fillGradient(0, 0, width, height, 0x9010141C, 0xC0080A10);
        // The tinted band is 80 px tall, or the full height on a shorter screen.
        graphics.fillGradient(0, 0, width, Math.min(height, 80), 0x1A5AC8FA, 0x005AC8FA);
    }

    public static void card(GuiGraphicsExtractor graphics, int x0, int y0, int x1, int y1) {
        surface(graphics, x0, y0, x1, y1, 6, 0x70202630, 0x80101318, 0x30FFFFFF, 0x50FFFFFF);
    }

    public static void button(GuiGraphicsExtractor graphics, int x0, int y0, int x1, int y1,
                              boolean active, boolean hovered, boolean focused) {
        // A disabled state takes priority over hover, so a hovered disabled button still gets the
        // dim colours.
        if (!active) {
            surface(graphics, x0, y0, x1, y1, RADIUS, 0x0AFFFFFF, 0x05FFFFFF, 0x14FFFFFF, 0x18FFFFFF);
        } else if (hovered) {
            surface(graphics, x0, y0, x1, y1, RADIUS, 0x34FFFFFF, 0x1CFFFFFF, 0x60FFFFFF, 0xA0FFFFFF);
        } else {
            surface(graphics, x0, y0, x1, y1, RADIUS, 0x1CFFFFFF, 0x0CFFFFFF, 0x2CFFFFFF, 0x60FFFFFF);
        }
        // The accent ring is drawn over the normal rim and only for active widgets.
        if (focused && active) {
            ring(graphics, x0, y0, x1, y1, RADIUS, ACCENT);
        }
    }

    public static void field(GuiGraphicsExtractor graphics, int x0, int y0, int x1, int y1, boolean focused) {
        // Focus changes only the rim colour, to the accent.
        surface(graphics, x0, y0, x1, y1, RADIUS, 0x50000000, 0x38000000, focused ? 0xC05AC8FA : 0x38FFFFFF, 0x18FFFFFF);
    }

    public static void sliderTrack(GuiGraphicsExtractor graphics, int x0, int y0, int x1, int y1,
                                   double value, boolean active, boolean focused) {
        button(graphics, x0, y0, x1, y1, active, false, focused);
        // The fill covers the inner width (4 px less than the track) scaled by the clamped value.
        // Example: x0 = 0, x1 = 104, value 0.5 gives 0 + 2 + round(100 * 0.5) = 52.
        int fillEnd = x0 + 2 + (int) Math.round((x1 - x0 - 4) * Math.max(0.0D, Math.min(1.0D, value)));
        // A value of 0 or less leaves fillEnd at x0 + 2, so no fill is drawn.
        if (active && fillEnd > x0 + 2) {
            surface(graphics, x0 + 2, y0 + 2, fillEnd, y1 - 2, 3, 0x705AC8FA, 0x4034A0E0, 0, 0x305AC8FA);
        }
    }

    public static void sliderHandle(GuiGraphicsExtractor graphics, int x0, int y0, int x1, int y1,
                                    boolean active, boolean hovered) {
        int top = active ? (hovered ? 0xFFFFFFFF : 0xF0FFFFFF) : 0x60FFFFFF;
        int bottom = active ? (hovered ? 0xFFE4F4FF : 0xD8DCE6F0) : 0x40FFFFFF;
        // Inset 1 px at each side and 2 px at top and bottom, with a dark rim and no highlight.
        surface(graphics, x0 + 1, y0 + 2, x1 - 1, y1 - 2, 3, top, bottom, 0x40000000, 0);
    }

    public static void listPanel(GuiGraphicsExtractor graphics, int x0, int y0, int x1, int y1) {
        surface(graphics, x0, y0, x1, y1, 6, 0x60202630, 0x70101318, 0x28FFFFFF, 0x48FFFFFF);
    }

    public static void rowSelection(GuiGraphicsExtractor graphics, int x0, int y0, int x1, int y1, boolean focused) {
        surface(graphics, x0, y0, x1, y1, RADIUS, 0x24FFFFFF, 0x14FFFFFF, focused ? 0xA0FFFFFF : 0x40FFFFFF, 0);
    }

    public static void rowHover(GuiGraphicsExtractor graphics, int x0, int y0, int x1, int y1) {
        surface(graphics, x0, y0, x1, y1, RADIUS, 0x18FFFFFF, 0x0CFFFFFF, 0x20FFFFFF, 0);
    }

    /** A rounded row tint in the given RGB colour, fading from top to bottom. */
    public static void rowTint(GuiGraphicsExtractor graphics, int x0, int y0, int x1, int y1, int rgb) {
        // Strips the alpha so fixed alphas can be ORed in. Example: 0xFF112233 becomes 0x112233,
        // and the top fill becomes 0x38112233.
        int c = rgb & 0x00FFFFFF;
        surface(graphics, x0, y0, x1, y1, RADIUS, 0x38000000 | c, 0x20000000 | c, 0x50000000 | c, 0);
    }

    public static void scrollTrack(GuiGraphicsExtractor graphics, int x0, int y0, int x1, int y1) {
        // The track is always a 4-px bar centred in the given box, whatever its width.
        int cx = (x0 + x1) / 2;
        surface(graphics, cx - 2, y0, cx + 2, y1, 2, 0x18FFFFFF, 0x18FFFFFF, 0, 0);
    }

    public static void scrollThumb(GuiGraphicsExtractor graphics, int x0, int y0, int x1, int y1, boolean enabled) {
        int cx = (x0 + x1) / 2;
        int color = enabled ? 0xB0FFFFFF : 0x40FFFFFF;
        surface(graphics, cx - 2, y0, cx + 2, y1, 2, color, color, 0, 0);
    }

    public static void checkbox(GuiGraphicsExtractor graphics, Font font, int x, int y, int size,
                                boolean on, boolean hovered) {
        if (on) {
            surface(graphics, x, y, x + size, y + size, 3, 0xFF6FD3FF, 0xFF3A9FE0, 0, 0x60FFFFFF);
            // The tick is centred horizontally by its measured width and vertically using an 8-px
            // glyph height.
            graphics.text(font, "✔", x + (size - font.width("✔")) / 2 + 1, y + (size - 8) / 2, TEXT, false);
        } else {
            surface(graphics, x, y, x + size, y + size, 3, 0x30000000, 0x20000000,
                    hovered ? 0xA0FFFFFF : 0x60FFFFFF, 0);
        }
    }

    public static void toggle(GuiGraphicsExtractor graphics, int x0, int y0, int x1, int y1,
                              boolean on, int color, boolean hovered) {
        int c = color & 0x00FFFFFF;
        // A radius of half the height rounds each end into a half circle, giving a pill shape.
        int r = (y1 - y0) / 2;
        if (on) {
            surface(graphics, x0, y0, x1, y1, r, 0xC0000000 | c, 0x90000000 | c,
                    hovered ? 0xFFFFFFFF : 0x60FFFFFF, 0x50FFFFFF);
        } else {
            surface(graphics, x0, y0, x1, y1, r, 0x40000000, 0x30000000,
                    hovered ? 0xC0FFFFFF : 0x50FFFFFF, 0);
        }
    }

    /** One glass surface: gradient fill, 1-px rim, optional top highlight, rounded corners. */
    public static void surface(GuiGraphicsExtractor graphics, int x0, int y0, int x1, int y1, int radius,
                               int fillTop, int fillBottom, int rim, int highlight) {
        // An empty or inverted box draws nothing.
        int w = x1 - x0;
        int h = y1 - y0;
        if (w <= 0 || h <= 0) {
            return;
        }
        // The radius is clamped to half the shorter side. Example: radius 6 on a 20x8 box gives 4.
        int r = Math.max(0, Math.min(radius, Math.min(w, h) / 2));

        // A pair of zero colours skips the fill entirely, leaving only the rim and highlight.
        if (fillTop != 0 || fillBottom != 0) {
            // Corner rows are inset so the pixels outside the radius stay transparent.
            for (int i = 0; i < r; i++) {
                // Row i from the top and the same row from the bottom share one inset, so the
                // corners mirror each other.
                int in = inset(r, i);
                // Each corner row takes the gradient colour at its pixel centre, (i + 0.5) / h, so
                // it blends into the body gradient.
                graphics.fill(x0 + in, y0 + i, x1 - in, y0 + i + 1, lerp(fillTop, fillBottom, (i + 0.5F) / h));
                graphics.fill(x0 + in, y1 - 1 - i, x1 - in, y1 - i, lerp(fillTop, fillBottom, (h - i - 0.5F) / h));
            }
            // The body between the corner bands uses the colours at r/h and (h - r)/h so it meets
            // the corner rows. When h equals 2r, only the corner rows exist.
            if (h - 2 * r > 0) {
                graphics.fillGradient(x0, y0 + r, x1, y1 - r,
                        lerp(fillTop, fillBottom, r / (float) h),
                        lerp(fillTop, fillBottom, (h - r) / (float) h));
            }
        }
        if (rim != 0) {
            ring(graphics, x0, y0, x1, y1, r, rim);
        }
        // The highlight spans w - 2r - 2 px between the corner arcs and is skipped when that is
        // not positive.
        if (highlight != 0 && w > 2 * r + 2) {
            graphics.fill(x0 + r + 1, y0, x1 - r - 1, y0 + 1, highlight);
        }
    }

    /** The rounded 1-px border alone. */
    public static void ring(GuiGraphicsExtractor graphics, int x0, int y0, int x1, int y1, int radius, int color) {
        int w = x1 - x0;
        int h = y1 - y0;
        if (w <= 0 || h <= 0) {
            return;
        }
        int r = Math.max(0, Math.min(radius, Math.min(w, h) / 2));
        // With no rounding, the built-in rectangle outline is enough.
        if (r == 0) {
            graphics.outline(x0, y0, w, h, color);
            return;
        }
        // The four straight edges stop r px short of each corner, leaving the corner squares to
        // the loop.
        graphics.fill(x0 + r, y0, x1 - r, y0 + 1, color);
        graphics.fill(x0 + r, y1 - 1, x1 - r, y1, color);
        graphics.fill(x0, y0 + r, x0 + 1, y1 - r, color);
        graphics.fill(x1 - 1, y0 + r, x1, y1 - r, color);
        for (int i = 0; i < r; i++) {
            int from = inset(r, i);
            // Each corner row runs from its own inset to the previous row's inset, at least 1 px,
            // so steep parts of the arc have no gaps; the first row runs to r, where the straight
            // edge starts.
            int to = i == 0 ? r : Math.max(from + 1, inset(r, i - 1));
            graphics.fill(x0 + from, y0 + i, x0 + to, y0 + i + 1, color);
            graphics.fill(x1 - to, y0 + i, x1 - from, y0 + i + 1, color);
            graphics.fill(x0 + from, y1 - 1 - i, x0 + to, y1 - i, color);
            graphics.fill(x1 - to, y1 - 1 - i, x1 - from, y1 - i, color);
        }
    }

    /** Horizontal inset of corner row {@code i} for a circle of radius {@code r}. */
    private static int inset(int r, int i) {
        // dy is the distance from the circle centre to this row's pixel centre. Example r = 4: row
        // 0 gives round(4 - sqrt(16 - 12.25)) = 2, and row 3 gives 0.
        double dy = r - i - 0.5D;
        return (int) Math.round(r - Math.sqrt(Math.max(0.0D, r * r - dy * dy)));
    }

    private static int lerp(int a, int b, float t) {
        t = Math.max(0.0F, Math.min(1.0F, t));
        int out = 0;
        // Walks the four 8-bit channels from the low byte up. The unsigned shift keeps the alpha
        // byte from sign-extending. Example: blending 0x00000000 to 0xFF000000 at t = 0.5 gives
        // alpha round(127.5) = 128, so 0x80000000.
        for (int shift = 0; shift < 32; shift += 8) {
            int ca = a >>> shift & 0xFF;
            int cb = b >>> shift & 0xFF;
            out |= Math.round(ca + (cb - ca) * t) << shift;
        }
        return out;
    }
}
