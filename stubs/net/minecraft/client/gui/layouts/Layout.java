// Stand-in for Minecraft 26.x Layout: an element that holds and positions other elements.
package net.minecraft.client.gui.layouts;

import java.util.function.Consumer;

import net.minecraft.client.gui.components.AbstractWidget;

public interface Layout extends LayoutElement {
    void visitChildren(Consumer<LayoutElement> visitor);

    /** Drops every child; layouts that own no list of children have nothing to drop. */
    default void removeChildren() {
    }

    @Override
    default void visitWidgets(Consumer<AbstractWidget> consumer) {
        visitChildren(child -> child.visitWidgets(consumer));
    }

    /** Lays out the children; nested layouts first. */
    default void arrangeElements() {
        visitChildren(child -> {
            if (child instanceof Layout layout) layout.arrangeElements();
        });
    }
}
