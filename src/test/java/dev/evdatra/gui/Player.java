/*
 * Boots the game in-process for GUI tests and feeds it input words one line at a time. Its static
 * helpers read the current screen and the last toast. Calls chain, so a test can write a whole
 * sequence of key presses, clicks, slides and typing in one expression.
 */
package dev.evdatra.gui;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Path;
import java.util.Collections;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.main.Main;

/** Drives the stand-in game's start in-process with the player's input words (see the README). */
final class Player {
    /**
     * Every input goes to this single booted game.
     */
    private final Main game;

    private Player(Main game) {
        this.game = game;
    }

    /**
     * Each test passes its own temporary directory, so config files never carry over between
     * tests.
     */
    static Player boot(Path gameDir) {
        return new Player(Main.boot("--gameDir", gameDir.toString()));
    }

    /** Feeds input lines; returns this for chaining. */
    Player does(String... lines) {
        try {
            for (String line : lines) game.input(line);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return this;
    }

    /** Feeds one input line {@code count} times. */
    Player times(int count, String line) {
        // The line is repeated, for example eight backspaces to clear a field.
        return does(Collections.nCopies(count, line).toArray(String[]::new));
    }

    static Screen screen() {
        // Returns whatever screen is open now, or null once the screens are closed.
        return Minecraft.getInstance().gui.screen();
    }

    /** The text of the last toast shown, "title: message". */
    static String lastToast() {
        var toasts = Minecraft.getInstance().gui.toastManager().toasts();
        // Assumes at least one toast has been shown.
        var toast = toasts.get(toasts.size() - 1);
        return toast.getTitle().getString() + ": " + toast.getMessage().getString();
    }
}
