// Stand-in for Minecraft 26.x AbstractSliderButton: a slider whose value (0..1) follows the
// click or drag position, or steps with the Left/Right keys.
package net.minecraft.client.gui.components;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.narration.NarrationElementOutput;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;

public abstract class AbstractSliderButton extends AbstractWidget {
    private static final Identifier TRACK = Identifier.fromNamespaceAndPath("minecraft", "widget/slider");
    private static final Identifier HANDLE = Identifier.fromNamespaceAndPath("minecraft", "widget/slider_handle");
    /** Width of the handle; the value maps onto the track less this width. */
    private static final int HANDLE_WIDTH = 8;

    protected double value;

    public AbstractSliderButton(int x, int y, int width, int height, Component message, double value) {
        super(x, y, width, height, message);
        this.value = value;
    }

    protected abstract void updateMessage();

    protected abstract void applyValue();

    @Override
    protected void extractWidgetRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        graphics.blitSprite(null, TRACK, getX(), getY(), getWidth(), getHeight(), 0xFFFFFFFF);
        int handleX = getX() + (int) (value * (getWidth() - HANDLE_WIDTH));
        graphics.blitSprite(null, HANDLE, handleX, getY(), HANDLE_WIDTH, getHeight(), 0xFFFFFFFF);
        extractMessage(graphics, active ? 0xFFFFFFFF : 0xFFA0A0A0);
    }

    @Override
    protected void updateWidgetNarration(NarrationElementOutput output) {
        defaultButtonNarrationText(output);
    }

    /**
     * No sound on release, unlike the game, whose slider plays the click sound when the mouse is
     * let go.
     */
    @Override
    public void onClick(MouseButtonEvent event, boolean doubleClick) {
        setValueFromMouse(event.x());
    }

    @Override
    protected void onDrag(MouseButtonEvent event, double dragX, double dragY) {
        setValueFromMouse(event.x());
    }

    @Override
    public boolean keyPressed(KeyEvent event) {
        // Left and Right change the value at once; the game first needs Enter or Space to switch
        // the slider into changing mode.
        if (!isActive() || getWidth() <= HANDLE_WIDTH) return false;
        double step = 1.0 / (getWidth() - HANDLE_WIDTH);
        if (event.isLeft()) setValue(value - step);
        else if (event.isRight()) setValue(value + step);
        else return false;
        return true;
    }

    private void setValueFromMouse(double mouseX) {
        if (getWidth() <= HANDLE_WIDTH) return;
        setValue((mouseX - (getX() + HANDLE_WIDTH / 2.0)) / (getWidth() - HANDLE_WIDTH));
    }

    /** Clamps and stores the value; applies it when it changed, and relabels. */
    private void setValue(double newValue) {
        double old = value;
        value = Math.max(0.0, Math.min(1.0, newValue));
        if (old != value) applyValue();
        updateMessage();
    }
}
