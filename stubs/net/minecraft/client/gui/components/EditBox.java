// Stand-in for Minecraft 26.x EditBox: a one-line text field. While focused it takes typed
// characters, Backspace/Delete and cursor keys; every change goes to the responder.
package net.minecraft.client.gui.components;

import com.mojang.blaze3d.platform.InputConstants;

import java.util.function.Consumer;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.narration.NarrationElementOutput;
import net.minecraft.client.input.CharacterEvent;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;

public class EditBox extends AbstractWidget {
    private static final Identifier SPRITE = Identifier.fromNamespaceAndPath("minecraft", "widget/text_field");
    private static final Identifier SPRITE_HIGHLIGHTED = Identifier.fromNamespaceAndPath("minecraft", "widget/text_field_highlighted");

    private final Font font;
    private String value = "";
    private int maxLength = 32;
    private int cursorPos;
    private Component hint;
    private Consumer<String> responder;

    public EditBox(Font font, int x, int y, int width, int height, Component message) {
        super(x, y, width, height, message);
        this.font = font;
    }

    public void setHint(Component hint) {
        this.hint = hint;
    }

    public Component getHint() {
        return hint;
    }

    public void setMaxLength(int maxLength) {
        this.maxLength = maxLength;
        if (value.length() > maxLength) {
            value = value.substring(0, maxLength);
            onValueChange();
        }
        cursorPos = Math.min(cursorPos, value.length());
    }

    public void setValue(String text) {
        value = text.length() > maxLength ? text.substring(0, maxLength) : text;
        cursorPos = value.length();
        onValueChange();
    }

    public String getValue() {
        return value;
    }

    public void setResponder(Consumer<String> responder) {
        this.responder = responder;
    }

    /** Inserts {@code text} at the cursor, dropping control characters and what exceeds the limit. */
    public void insertText(String text) {
        StringBuilder clean = new StringBuilder();
        text.codePoints().filter(EditBox::allowed).forEach(clean::appendCodePoint);
        String insert = clean.toString();
        int room = maxLength - value.length();
        if (room <= 0 || insert.isEmpty()) return;
        if (insert.length() > room) insert = insert.substring(0, room);
        value = value.substring(0, cursorPos) + insert + value.substring(cursorPos);
        cursorPos += insert.length();
        onValueChange();
    }

    private void deleteChars(int count) {
        int from = Math.max(0, Math.min(cursorPos, cursorPos + count));
        int to = Math.min(value.length(), Math.max(cursorPos, cursorPos + count));
        if (from == to) return;
        value = value.substring(0, from) + value.substring(to);
        cursorPos = from;
        onValueChange();
    }

    private void onValueChange() {
        if (responder != null) responder.accept(value);
    }

    private static boolean allowed(int codepoint) {
        return codepoint >= ' ' && codepoint != 127 && codepoint != '§';
    }

    private boolean canConsumeInput() {
        return isActive() && isFocused();
    }

    @Override
    public boolean charTyped(CharacterEvent event) {
        if (!canConsumeInput() || !allowed(event.codepoint())) return false;
        insertText(Character.toString(event.codepoint()));
        return true;
    }

    @Override
    public boolean keyPressed(KeyEvent event) {
        if (!canConsumeInput()) return false;
        // Only these six keys are handled; unlike Minecraft's EditBox, there is no text selection
        // and no clipboard or Ctrl shortcuts.
        switch (event.key()) {
            case InputConstants.KEY_BACKSPACE -> deleteChars(-1);
            case InputConstants.KEY_DELETE -> deleteChars(1);
            case InputConstants.KEY_LEFT -> cursorPos = Math.max(0, cursorPos - 1);
            case InputConstants.KEY_RIGHT -> cursorPos = Math.min(value.length(), cursorPos + 1);
            case InputConstants.KEY_HOME -> cursorPos = 0;
            case InputConstants.KEY_END -> cursorPos = value.length();
            default -> {
                return false;
            }
        }
        return true;
    }

    @Override
    public void onClick(MouseButtonEvent event, boolean doubleClick) {
        // The column is guessed as if every character were as wide as "x" and counted from the
        // start of the value, ignoring the scrolled view. Minecraft's EditBox instead measures the
        // text that is actually shown to find the character under the mouse.
        int column = (int) Math.round((event.x() - (getX() + 4)) / font.width("x"));
        cursorPos = Math.max(0, Math.min(value.length(), column));
    }

    @Override
    protected void extractWidgetRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        graphics.blitSprite(null, isFocused() ? SPRITE_HIGHLIGHTED : SPRITE, getX(), getY(), getWidth(), getHeight());
        int textX = getX() + 4;
        int textY = getY() + (getHeight() - 8) / 2;
        int room = getWidth() - 8;
        if (value.isEmpty() && hint != null && !isFocused()) {
            graphics.text(font, Component.literal(font.plainSubstrByWidth(hint.getString(), room)), textX, textY, 0xFF808080);
        }
        // Shows the part of the text that keeps the cursor in view.
        int start = 0;
        while (font.width(value.substring(start, cursorPos)) > room) start++;
        String shown = font.plainSubstrByWidth(value.substring(start), room);
        graphics.text(font, shown, textX, textY, active ? 0xFFE0E0E0 : 0xFF707070);
        // The cursor is drawn on every frame while focused, whereas Minecraft's EditBox makes it
        // blink.
        if (isFocused()) {
            int cursorX = textX + font.width(value.substring(start, cursorPos));
            graphics.fill(cursorX, textY - 1, cursorX + 1, textY + 9, 0xFFD0D0D0);
        }
    }

    @Override
    protected void updateWidgetNarration(NarrationElementOutput output) {
        defaultButtonNarrationText(output);
    }
}
