/*
 * Funnels every mouse-scroll event into the abstract scroll hook, while scrollChildren still
 * reaches the inherited dispatch to child elements.
 */
package dev.evdatra.gui;

import net.minecraft.client.gui.components.events.AbstractContainerEventHandler;

abstract class VersionContainer extends AbstractContainerEventHandler {
    public abstract boolean scroll(double mouseX, double mouseY, double horizontalAmount, double verticalAmount);

    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double horizontalAmount, double verticalAmount) {
        return this.scroll(mouseX, mouseY, horizontalAmount, verticalAmount);
    }

    /**
     * Subclasses must call this rather than super.mouseScrolled, which would re-enter scroll and
     * recurse without end.
     */
    protected boolean scrollChildren(double mouseX, double mouseY, double horizontalAmount, double verticalAmount) {
        return super.mouseScrolled(mouseX, mouseY, horizontalAmount, verticalAmount);
    }
}
