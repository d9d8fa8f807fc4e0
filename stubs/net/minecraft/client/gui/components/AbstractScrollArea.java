// Stand-in for Minecraft 26.x AbstractScrollArea: a widget whose content scrolls, with a
// scrollbar drawn from two sprites (track and scroller).
package net.minecraft.client.gui.components;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;

/**
 * Keeps no scroll position and handles no wheel or scrollbar drag, unlike the game's class;
 * AbstractSelectionList does both itself.
 */
public abstract class AbstractScrollArea extends AbstractWidget {
    private static final Identifier SCROLLER = Identifier.fromNamespaceAndPath("minecraft", "widget/scroller");
    private static final Identifier SCROLLER_BACKGROUND = Identifier.fromNamespaceAndPath("minecraft", "widget/scroller_background");

    public AbstractScrollArea(int x, int y, int width, int height, Component message) {
        super(x, y, width, height, message);
    }

    /** The scrollbar in the column at {@code x}: the track down the whole height, then the scroller. */
    protected void extractScrollbar(GuiGraphicsExtractor graphics, int x, int width, int scrollerY, int scrollerHeight) {
        graphics.blitSprite(null, SCROLLER_BACKGROUND, x, getY(), width, getHeight());
        graphics.blitSprite(null, SCROLLER, x, scrollerY, width, scrollerHeight);
    }
}
