// Stand-in for Minecraft 26.x MutableComponent: literal or translatable text with a style and
// appended siblings.
package net.minecraft.network.chat;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BiConsumer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.minecraft.ChatFormatting;
import net.minecraft.locale.Language;

public class MutableComponent implements Component {
    private static final Pattern ARGUMENT = Pattern.compile("%(?:(\\d+)\\$)?([A-Za-z%])");

    private final String literal;
    private final String key;
    private final String fallback;
    private final Object[] args;
    private final List<Component> siblings = new ArrayList<>();
    private Style style = Style.EMPTY;

    private MutableComponent(String literal, String key, String fallback, Object[] args) {
        this.literal = literal;
        this.key = key;
        this.fallback = fallback;
        this.args = args;
    }

    static MutableComponent literal(String text) {
        return new MutableComponent(text, null, null, null);
    }

    static MutableComponent translatable(String key, String fallback, Object[] args) {
        return new MutableComponent(null, key, fallback, args == null ? new Object[0] : args.clone());
    }

    public MutableComponent withStyle(ChatFormatting format) {
        // Only the format's getColor() result is used here, replacing the colour; the game's
        // applyFormat also sets bold, italic, underline and the like, and keeps the current colour
        // for those formats.
        style = style.withColor(format);
        return this;
    }

    /** The given style wins; what it leaves unset keeps this component's own value. */
    public MutableComponent withStyle(Style style) {
        this.style = style.applyTo(this.style);
        return this;
    }

    public MutableComponent append(Component sibling) {
        siblings.add(sibling);
        return this;
    }

    public MutableComponent append(String text) {
        return append(Component.literal(text));
    }

    @Override
    public Style getStyle() {
        return style;
    }

    @Override
    public List<Component> getSiblings() {
        return siblings;
    }

    @Override
    public MutableComponent copy() {
        MutableComponent copy = new MutableComponent(literal, key, fallback, args);
        copy.style = style;
        copy.siblings.addAll(siblings);
        return copy;
    }

    @Override
    public void visit(BiConsumer<String, Style> out, Style parent) {
        Style own = style.applyTo(parent);
        out.accept(ownText(), own);
        for (Component sibling : siblings) sibling.visit(out, own);
    }

    /** This component's own text, without its siblings. */
    private String ownText() {
        if (key == null) return literal;
        String template = Language.getInstance().getOrDefault(key, fallback != null ? fallback : key);
        return format(template, args);
    }

    /**
     * Fills %s and %n$s with the arguments (components by their text); %% is a percent sign.
     * A template with any other or an out-of-range argument is shown as it is.
     */
    private static String format(String template, Object[] args) {
        StringBuilder out = new StringBuilder();
        Matcher matcher = ARGUMENT.matcher(template);
        int next = 0;
        int last = 0;
        while (matcher.find()) {
            out.append(template, last, matcher.start());
            last = matcher.end();
            String kind = matcher.group(2);
            if (kind.equals("%")) {
                out.append('%');
                continue;
            }
            if (!kind.equals("s")) return template;
            int index = matcher.group(1) != null ? Integer.parseInt(matcher.group(1)) - 1 : next++;
            if (index < 0 || index >= args.length) return template;
            Object arg = args[index];
            // A component argument is flattened to plain text here, so its own style is lost; the
            // game's translatable text keeps each component argument's styling.
            out.append(arg instanceof Component component ? component.getString() : String.valueOf(arg));
        }
        out.append(template, last, template.length());
        return out.toString();
    }

    @Override
    public String toString() {
        return getString();
    }
}
