// Stand-in for Minecraft 26.x Component: chat/GUI text. Translatable text resolves through
// net.minecraft.locale.Language when it is read.
package net.minecraft.network.chat;

import java.util.List;

/**
 * Declares only a few of the game's Component members; the game's interface also extends Message.
 */
public interface Component extends FormattedText {
    Style getStyle();

    List<Component> getSiblings();

    MutableComponent copy();

    static MutableComponent literal(String text) {
        return MutableComponent.literal(text);
    }

    static MutableComponent empty() {
        return MutableComponent.literal("");
    }

    static MutableComponent translatable(String key) {
        return MutableComponent.translatable(key, null, new Object[0]);
    }

    static MutableComponent translatable(String key, Object... args) {
        return MutableComponent.translatable(key, null, args);
    }

    static MutableComponent translatableWithFallback(String key, String fallback) {
        return MutableComponent.translatable(key, fallback, new Object[0]);
    }
}
