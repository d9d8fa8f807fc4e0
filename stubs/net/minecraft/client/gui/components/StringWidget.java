// Stand-in for Minecraft 26.x StringWidget: a line of text, cut with "..." past its maximum
// width. It takes no input.
package net.minecraft.client.gui.components;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.narration.NarrationElementOutput;
import net.minecraft.network.chat.Component;

public class StringWidget extends AbstractWidget {
    private final Font font;
    private int maxWidth = Integer.MAX_VALUE;

    public StringWidget(Component message, Font font) {
        super(0, 0, font.width(message), font.lineHeight, message);
        this.font = font;
        this.active = false;
    }

    public StringWidget setMaxWidth(int maxWidth) {
        this.maxWidth = maxWidth;
        this.width = Math.min(font.width(getMessage()), maxWidth);
        return this;
    }

    @Override
    public void setMessage(Component message) {
        super.setMessage(message);
        this.width = Math.min(font.width(message), maxWidth);
    }

    @Override
    protected void extractWidgetRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        Component text = getMessage();
        if (font.width(text) > getWidth()) {
            String cut = font.plainSubstrByWidth(text.getString(), Math.max(0, getWidth() - font.width("...")));
            text = Component.literal(cut + "...").withStyle(getMessage().getStyle());
        }
        graphics.text(font, text, getX(), getY(), 0xFFFFFFFF);
    }

    @Override
    protected void updateWidgetNarration(NarrationElementOutput output) {
    }
}
