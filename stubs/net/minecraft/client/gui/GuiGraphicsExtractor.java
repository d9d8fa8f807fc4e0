// Stand-in for Minecraft 26.x GuiGraphicsExtractor: paints the GUI into a BufferedImage (fills,
// gradients, outlines, text, scissor areas, tooltips); sprites and items are plain placeholders.
package net.minecraft.client.gui;

import com.mojang.renderpearl.api.pipeline.RenderPipeline;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.util.ArrayDeque;
import java.util.Deque;
import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.FormattedText;
import net.minecraft.network.chat.Style;
import net.minecraft.resources.Identifier;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.world.item.ItemStack;

public class GuiGraphicsExtractor {
    private static final String[] FACES = {"DejaVu Sans Mono", "DejaVu Sans", "Monospaced", "Dialog"};
    private static java.awt.Font[] fonts;

    private final int guiWidth;
    private final int guiHeight;
    private final Graphics2D graphics;
    private final Deque<Rectangle> scissors = new ArrayDeque<>();
    private List<FormattedCharSequence> tooltip;
    private int tooltipX;
    private int tooltipY;

    /** Paints onto {@code image}, which holds {@code scale} image pixels per GUI pixel. */
    public GuiGraphicsExtractor(BufferedImage image, int scale) {
        this.guiWidth = image.getWidth() / scale;
        this.guiHeight = image.getHeight() / scale;
        this.graphics = image.createGraphics();
        graphics.scale(scale, scale);
        graphics.setComposite(AlphaComposite.SrcOver);
        graphics.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
    }

    public int guiWidth() {
        return guiWidth;
    }

    public int guiHeight() {
        return guiHeight;
    }

    public void fill(int x0, int y0, int x1, int y1, int argb) {
        if ((argb >>> 24) == 0) return;
        graphics.setColor(new Color(argb, true));
        graphics.fillRect(Math.min(x0, x1), Math.min(y0, y1), Math.abs(x1 - x0), Math.abs(y1 - y0));
    }

    /** A vertical gradient from {@code top} to {@code bottom}, each channel blended. */
    public void fillGradient(int x0, int y0, int x1, int y1, int top, int bottom) {
        int h = y1 - y0;
        for (int row = 0; row < h; row++) {
            fill(x0, y0 + row, x1, y0 + row + 1, blend(top, bottom, (row + 0.5F) / h));
        }
    }

    /** A 1-px frame inside the rectangle at (x, y) of the given size. */
    public void outline(int x, int y, int width, int height, int argb) {
        fill(x, y, x + width, y + 1, argb);
        fill(x, y + height - 1, x + width, y + height, argb);
        fill(x, y + 1, x + 1, y + height - 1, argb);
        fill(x + width - 1, y + 1, x + width, y + height - 1, argb);
    }

    public void text(Font font, String text, int x, int y, int argb) {
        text(font, text, x, y, argb, true);
    }

    public void text(Font font, String text, int x, int y, int argb, boolean shadow) {
        // The font argument is never used here: glyphs come from AWT system fonts and are spaced
        // by Font.advance, while the game draws with the font it is given.
        if (text != null) runs(FormattedCharSequence.forward(text, Style.EMPTY), x, y, argb, shadow);
    }

    public void text(Font font, Component text, int x, int y, int argb) {
        text(font, text, x, y, argb, true);
    }

    public void text(Font font, Component text, int x, int y, int argb, boolean shadow) {
        runs(sequence(text), x, y, argb, shadow);
    }

    public void text(Font font, FormattedCharSequence text, int x, int y, int argb, boolean shadow) {
        runs(text, x, y, argb, shadow);
    }

    public void centeredText(Font font, Component text, int centerX, int y, int argb) {
        text(font, text, centerX - font.width(text) / 2, y, argb);
    }

    /** An item icon: a grey 16x16 placeholder. */
    public void item(ItemStack stack, int x, int y) {
        fill(x + 1, y + 1, x + 15, y + 15, 0xFF8B8B8B);
        outline(x + 1, y + 1, 14, 14, 0xFF555555);
    }

    /** A GUI sprite: a plain placeholder rectangle. */
    public void blitSprite(RenderPipeline pipeline, Identifier sprite, int x, int y, int width, int height) {
        blitSprite(pipeline, sprite, x, y, width, height, 0xFFFFFFFF);
    }

    /**
     * A GUI sprite tinted by {@code argb}: a plain placeholder rectangle with a rim, lighter for
     * highlighted sprites and slider handles, darker for disabled ones and backgrounds; a text
     * field is black inside a grey frame (white while highlighted).
     */
    public void blitSprite(RenderPipeline pipeline, Identifier sprite, int x, int y, int width, int height, int argb) {
        // Only the tint's alpha is used here, and the pipeline is ignored; the game multiplies the
        // sprite's colours by the whole tint.
        int alpha = argb & 0xFF000000;
        String path = sprite == null ? "" : sprite.getPath();
        if (path.contains("text_field")) {
            fill(x, y, x + width, y + height, alpha);
            outline(x, y, width, height, alpha | (path.contains("highlighted") ? 0xFFFFFF : 0xA0A0A0));
            return;
        }
        int body = path.contains("disabled") || path.endsWith("_background") ? 0x2E2E2E
                : path.contains("highlighted") || path.contains("handle") ? 0x8C8C8C : 0x5A5A5A;
        fill(x, y, x + width, y + height, alpha | body);
        outline(x, y, width, height, alpha | 0x202020);
        fill(x + 1, y + 1, x + width - 1, y + 2, alpha | 0x8A8A8A);
    }

    /** Limits drawing to the given area (intersected with any area already in force). */
    public void enableScissor(int x0, int y0, int x1, int y1) {
        Rectangle area = new Rectangle(x0, y0, Math.max(0, x1 - x0), Math.max(0, y1 - y0));
        if (!scissors.isEmpty()) area = area.intersection(scissors.peek());
        if (area.width < 0 || area.height < 0) area = new Rectangle(x0, y0, 0, 0);
        scissors.push(area);
        graphics.setClip(area);
    }

    public void disableScissor() {
        // With no area in force, the deque throws NoSuchElementException here; the game throws
        // IllegalStateException for a scissor stack underflow.
        scissors.pop();
        graphics.setClip(scissors.isEmpty() ? null : scissors.peek());
    }

    /** Whether a point lies inside the scissor area in force (anywhere, without one). */
    public boolean containsPointInScissor(int x, int y) {
        return scissors.isEmpty() || scissors.peek().contains(x, y);
    }

    public void setTooltipForNextFrame(List<FormattedCharSequence> lines, int x, int y) {
        this.tooltip = List.copyOf(lines);
        this.tooltipX = x;
        this.tooltipY = y;
    }

    /** Draws the tooltip set during this frame, above everything else, then forgets it. */
    public void extractDeferredTooltip(Font font) {
        if (tooltip == null || tooltip.isEmpty()) return;
        while (!scissors.isEmpty()) disableScissor();
        int w = 0;
        for (FormattedCharSequence line : tooltip) w = Math.max(w, font.width(line));
        int h = tooltip.size() * 10 - 2;
        int x = tooltipX + 12;
        int y = tooltipY - 12;
        if (x + w + 4 > guiWidth) x = Math.max(4, tooltipX - 16 - w);
        y = Math.max(4, Math.min(y, guiHeight - h - 4));
        fill(x - 3, y - 3, x + w + 3, y + h + 3, 0xF0100010);
        outline(x - 3, y - 3, w + 6, h + 6, 0x505000FF);
        for (FormattedCharSequence line : tooltip) {
            runs(line, x, y, 0xFFFFFFFF, true);
            y += 10;
        }
        tooltip = null;
    }

    private static FormattedCharSequence sequence(FormattedText text) {
        return out -> text.visit(out, Style.EMPTY);
    }

    private void runs(FormattedCharSequence text, int x, int y, int argb, boolean shadow) {
        if ((argb >>> 24) == 0) return;
        int[] cursor = {x};
        text.accept((run, style) -> {
            int color = style.getColor() != null ? (argb & 0xFF000000) | style.getColor() : argb;
            if (shadow) glyphs(run, cursor[0] + 1, y + 1, (color & 0xFF000000) | (color & 0xFCFCFC) >> 2, false);
            glyphs(run, cursor[0], y, color, style.isUnderlined());
            cursor[0] += run.codePoints().map(Font::advance).sum();
        });
    }

    /** Draws each character centred in a cell of its advance, as the Font measures it. */
    private void glyphs(String run, int x, int y, int argb, boolean underlined) {
        graphics.setColor(new Color(argb, true));
        int cell = x;
        for (int i = 0; i < run.length(); ) {
            int cp = run.codePointAt(i);
            i += Character.charCount(cp);
            int width = Font.advance(cp);
            if (cp != ' ') {
                java.awt.Font face = face(cp);
                if (face != null) {
                    graphics.setFont(face);
                    String glyph = new String(Character.toChars(cp));
                    float advance = graphics.getFontMetrics().stringWidth(glyph);
                    graphics.drawString(glyph, cell + (width - 1 - advance) / 2F, y + 7F);
                }
            }
            cell += width;
        }
        if (underlined) graphics.fillRect(x, y + 8, cell - x, 1);
    }

    private static synchronized java.awt.Font face(int cp) {
        if (fonts == null) {
            try {
                fonts = new java.awt.Font[FACES.length];
                for (int i = 0; i < FACES.length; i++) fonts[i] = new java.awt.Font(FACES[i], java.awt.Font.PLAIN, 8);
            } catch (Throwable e) {
                // No font support on this machine: text is left out of the picture.
                fonts = new java.awt.Font[0];
            }
        }
        for (java.awt.Font font : fonts) if (font.canDisplay(cp)) return font;
        return fonts.length > 0 ? fonts[0] : null;
    }

    private static int blend(int a, int b, float t) {
        int out = 0;
        for (int shift = 0; shift < 32; shift += 8) {
            int ca = a >>> shift & 0xFF;
            int cb = b >>> shift & 0xFF;
            out |= Math.round(ca + (cb - ca) * t) << shift;
        }
        return out;
    }
}
