// Stand-in for Minecraft 26.x Gui: holds the open screen, the HUD (overlay message, chat) and the
// toasts, in a GUI-scaled window of 427x240 unless resized.
package net.minecraft.client.gui;

import java.util.List;

import net.minecraft.client.DeltaTracker;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.toasts.ToastManager;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.util.FormattedCharSequence;

public class Gui {
    public final Hud hud;
    private final Minecraft minecraft;
    private final ToastManager toastManager = new ToastManager();
    private Screen screen;
    private int guiWidth = 427;
    private int guiHeight = 240;

    public Gui(Minecraft minecraft) {
        this.minecraft = minecraft;
        this.hud = new Hud();
    }

    /** The open screen, or null in game. */
    public Screen screen() {
        return screen;
    }

    /**
     * Opens {@code screen} (null closes the open one): the new screen is initialised at the window
     * size; closing releases every key binding, as regaining the mouse does.
     */
    public void setScreen(Screen screen) {
        // The replaced screen is not told it is closing here, and null stays null even with no
        // world; the game notifies the old screen and, with no world loaded, opens the title
        // screen instead.
        this.screen = screen;
        if (screen != null) screen.init(minecraft, guiWidth, guiHeight);
        else KeyMapping.setAll();
    }

    public ToastManager toastManager() {
        return toastManager;
    }

    public int guiWidth() {
        return guiWidth;
    }

    public int guiHeight() {
        return guiHeight;
    }

    /** Changes the GUI-scaled window size; the open screen lays itself out again. */
    public void resize(int width, int height) {
        this.guiWidth = width;
        this.guiHeight = height;
        if (screen != null) screen.resize(width, height);
    }

    /** Draws the HUD: the last chat lines and the overlay message, unless the HUD is hidden. */
    public void extractRenderState(GuiGraphicsExtractor graphics, DeltaTracker deltaTracker) {
        if (hud.isHidden()) return;
        Font font = minecraft.font;
        List<Component> chat = hud.getChat().messages();
        // Chat sits above the overlay message, newest line lowest.
        int y = graphics.guiHeight() - 84;
        // Messages never fade here, and the latest ten are always drawn; the game hides chat lines
        // a few seconds after they arrive while chat is closed.
        for (int i = chat.size() - 1; i >= Math.max(0, chat.size() - 10); i--) {
            List<FormattedCharSequence> lines = font.split(chat.get(i), 320);
            for (int l = lines.size() - 1; l >= 0; l--) {
                graphics.fill(2, y - 1, 326, y + 8, 0x80000000);
                graphics.text(font, lines.get(l), 4, y, 0xFFFFFFFF, true);
                y -= 9;
            }
        }
        Component overlay = hud.overlayMessage();
        if (overlay != null) graphics.centeredText(font, overlay, graphics.guiWidth() / 2, graphics.guiHeight() - 68, 0xFFFFFFFF);
    }
}
