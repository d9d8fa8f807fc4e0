// Stand-in for Minecraft 26.x ConfirmScreen: a title, a wrapped message and Yes/No buttons that
// report the answer to a callback (Escape answers no).
package net.minecraft.client.gui.screens;

import it.unimi.dsi.fastutil.booleans.BooleanConsumer;

import java.util.List;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.util.FormattedCharSequence;

public class ConfirmScreen extends Screen {
    private static final int TITLE_Y = 70;
    private static final int MESSAGE_Y = 90;

    protected final BooleanConsumer callback;
    private final Component message;
    private List<FormattedCharSequence> lines = List.of();

    public ConfirmScreen(BooleanConsumer callback, Component title, Component message) {
        super(title);
        this.callback = callback;
        this.message = message;
    }

    @Override
    protected void init() {
        lines = font.split(message, width - 50);
        int y = Math.max(MESSAGE_Y + lines.size() * font.lineHeight + 20, height / 6 + 96);
        y = Math.min(y, height - 24);
        addRenderableWidget(Button.builder(Component.translatable("gui.yes"), b -> callback.accept(true))
                .bounds(width / 2 - 155, y, 150, 20).build());
        addRenderableWidget(Button.builder(Component.translatable("gui.no"), b -> callback.accept(false))
                .bounds(width / 2 + 5, y, 150, 20).build());
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        super.extractRenderState(graphics, mouseX, mouseY, partialTick);
        graphics.centeredText(font, title, width / 2, TITLE_Y, 0xFFFFFFFF);
        int y = MESSAGE_Y;
        for (FormattedCharSequence line : lines) {
            graphics.text(font, line, width / 2 - font.width(line) / 2, y, 0xFFFFFFFF, true);
            y += font.lineHeight;
        }
    }

    @Override
    public boolean keyPressed(KeyEvent event) {
        if (event.isEscape()) {
            callback.accept(false);
            return true;
        }
        return super.keyPressed(event);
    }
}
