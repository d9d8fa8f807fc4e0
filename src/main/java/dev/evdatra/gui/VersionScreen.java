/*
 * Abstract base screen that only passes its title to Screen.
 */
package dev.evdatra.gui;

import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

abstract class VersionScreen extends Screen {
    protected VersionScreen(Component title) {
        super(title);
    }
}
