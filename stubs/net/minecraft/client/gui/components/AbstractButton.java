// Stand-in for Minecraft 26.x AbstractButton: a widget pressed by a primary click or by Enter or
// Space while focused.
package net.minecraft.client.gui.components;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;

public abstract class AbstractButton extends AbstractWidget {
    private static final Identifier SPRITE = Identifier.fromNamespaceAndPath("minecraft", "widget/button");
    private static final Identifier SPRITE_DISABLED = Identifier.fromNamespaceAndPath("minecraft", "widget/button_disabled");
    private static final Identifier SPRITE_HIGHLIGHTED = Identifier.fromNamespaceAndPath("minecraft", "widget/button_highlighted");

    protected AbstractButton(int x, int y, int width, int height, Component message) {
        super(x, y, width, height, message);
    }

    public abstract void onPress();

    @Override
    protected final void extractWidgetRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float a) {
        extractContents(graphics, mouseX, mouseY, a);
    }

    protected abstract void extractContents(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float a);

    /** The button's background sprite. */
    protected final void extractDefaultSprite(GuiGraphicsExtractor graphics) {
        Identifier sprite = !active ? SPRITE_DISABLED : isHovered() || isFocused() ? SPRITE_HIGHLIGHTED : SPRITE;
        graphics.blitSprite(null, sprite, getX(), getY(), getWidth(), getHeight(), 0xFFFFFFFF);
    }

    @Override
    public void onClick(MouseButtonEvent event, boolean doubleClick) {
        onPress();
    }

    @Override
    public boolean keyPressed(KeyEvent event) {
        if (!isActive() || !event.isSelection()) return false;
        // No click sound is played before onPress here, unlike the game, which plays the button
        // sound on a key press.
        onPress();
        return true;
    }
}
