// Part of the Minecraft 26.x stand-in: drives a screen the way a player would, for the start and
// tests. Lists the widgets and list rows, clicks one by its label, and saves the screen as a PNG.
package net.minecraft.client.gui.components;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.function.Consumer;

import javax.imageio.ImageIO;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.events.ContainerEventHandler;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.MouseButtonEvent;

public final class ScreenDriver {
    /** Image pixels per GUI pixel in saved pictures. */
    private static final int SCALE = 2;

    private ScreenDriver() {
    }

    /** One clickable thing: a widget, or a row of a list, with the containers it sits in. */
    private record Target(String label, List<GuiEventListener> path, AbstractWidget widget,
                          AbstractSelectionList<?> list, AbstractSelectionList.Entry<?> entry) {
        boolean usable() {
            return entry != null || widget.isActive();
        }
    }

    /**
     * One line per widget: its kind, state and label, e.g. {@code [button] Done},
     * {@code [slider 0.50] Opacity: 40%}, {@code [edit, focused] Search blocks: "ore"}; a list is
     * followed by one {@code [row]} line per row with the row's narration text.
     */
    public static List<String> describeWidgets(Screen screen) {
        List<String> out = new ArrayList<>();
        if (screen == null) return List.of("no screen open");
        out.add("screen " + screen.getClass().getSimpleName() + ": " + screen.getTitle().getString());
        describe(screen.children(), "", out);
        return out;
    }

    private static void describe(List<? extends GuiEventListener> children, String indent, List<String> out) {
        for (GuiEventListener child : children) {
            if (child instanceof AbstractSelectionList<?> list) {
                out.add(indent + "[list" + (list.isFocused() ? ", focused" : "") + "] " + list.children().size()
                        + " rows, scroll " + (int) list.scrollAmount() + "/" + list.maxScrollAmount());
                for (AbstractSelectionList.Entry<?> entry : list.children()) {
                    out.add(indent + "  " + rowLine(list, entry));
                }
            } else if (child instanceof ContainerEventHandler container) {
                out.add(indent + "[scroll area]");
                describe(container.children(), indent + "  ", out);
            } else if (child instanceof AbstractWidget widget) {
                out.add(indent + widgetLine(widget));
            }
        }
    }

    private static String widgetLine(AbstractWidget widget) {
        String kind;
        String text = widget.getMessage().getString();
        if (widget instanceof AbstractSliderButton slider) {
            kind = String.format(Locale.ROOT, "slider %.2f", slider.value);
        } else if (widget instanceof EditBox box) {
            kind = "edit";
            text = text + ": \"" + box.getValue() + "\"";
        } else if (widget instanceof AbstractButton) {
            kind = "button";
        } else if (widget instanceof StringWidget) {
            kind = "text";
        } else {
            kind = "widget";
        }
        if (!widget.active && !(widget instanceof StringWidget)) kind += ", inactive";
        if (widget.isFocused()) kind += ", focused";
        return "[" + kind + "] " + text;
    }

    private static String rowLine(AbstractSelectionList<?> list, AbstractSelectionList.Entry<?> entry) {
        String kind = entry == list.getSelected() ? "[row, selected] " : "[row] ";
        return kind + rowLabel(entry);
    }

    private static String rowLabel(AbstractSelectionList.Entry<?> entry) {
        return entry instanceof ObjectSelectionList.Entry<?> row ? row.getNarration().getString() : entry.toString();
    }

    /** Clicks the middle of the widget or list row with this label; false if there is none. */
    public static boolean clickWidget(Screen screen, String label) {
        return clickWidget(screen, label, 0.5);
    }

    /**
     * Clicks the widget or list row whose label is {@code label} (else the first that starts with
     * it, else the first that contains it; case is ignored), at {@code fractionX} of its width
     * (0 = left edge, 1 = right edge; on a slider this picks the value). A widget scrolled out of
     * view is scrolled into view first. Returns false when no widget has such a label.
     */
    public static boolean clickWidget(Screen screen, String label, double fractionX) {
        Target target = screen == null ? null : find(screen, label);
        if (target == null) return false;
        double x;
        double y;
        if (target.entry != null) {
            ensureVisible(target.list, target.entry);
            AbstractSelectionList.Entry<?> entry = target.entry;
            x = entry.getContentX() + clamp(fractionX) * Math.max(0, entry.getContentWidth() - 1);
            y = entry.getY() + entry.getHeight() / 2.0;
        } else {
            for (GuiEventListener parent : target.path) {
                if (parent instanceof ScrollableLayout.Container container) container.scrollToShow(target.widget);
            }
            AbstractWidget widget = target.widget;
            x = widget.getX() + clamp(fractionX) * Math.max(0, widget.getWidth() - 1);
            y = widget.getY() + widget.getHeight() / 2.0;
        }
        click(screen, x, y, 0);
        return true;
    }

    /** Presses and releases a mouse button at a point, as the mouse handler would. */
    public static boolean click(Screen screen, double x, double y, int button) {
        MouseButtonEvent event = new MouseButtonEvent(x, y, button);
        boolean handled = screen.mouseClicked(event, false);
        Minecraft minecraft = Minecraft.getInstance();
        Screen current = minecraft != null ? minecraft.gui.screen() : screen;
        if (current != null) current.mouseReleased(event);
        return handled;
    }

    @SuppressWarnings("unchecked")
    private static <E extends AbstractSelectionList.Entry<E>> void ensureVisible(AbstractSelectionList<?> list,
                                                                                AbstractSelectionList.Entry<?> entry) {
        ((AbstractSelectionList<E>) list).ensureVisible((E) entry);
    }

    private static double clamp(double fraction) {
        return Math.max(0.0, Math.min(1.0, fraction));
    }

    private static Target find(Screen screen, String label) {
        List<Target> targets = new ArrayList<>();
        collect(screen.children(), new ArrayList<>(), targets);
        String wanted = label.trim().toLowerCase(Locale.ROOT);
        for (int tier = 0; tier < 3; tier++) {
            Target found = null;
            for (Target target : targets) {
                String text = target.label.trim().toLowerCase(Locale.ROOT);
                boolean match = tier == 0 ? text.equals(wanted) : tier == 1 ? text.startsWith(wanted) : text.contains(wanted);
                if (match && (found == null || !found.usable() && target.usable())) found = target;
            }
            if (found != null) return found;
        }
        return null;
    }

    private static void collect(List<? extends GuiEventListener> children, List<GuiEventListener> path, List<Target> out) {
        for (GuiEventListener child : children) {
            if (child instanceof AbstractSelectionList<?> list) {
                for (AbstractSelectionList.Entry<?> entry : list.children()) {
                    out.add(new Target(rowLabel(entry), path, list, list, entry));
                }
            } else if (child instanceof ContainerEventHandler container) {
                List<GuiEventListener> inner = new ArrayList<>(path);
                inner.add(child);
                collect(container.children(), inner, out);
            } else if (child instanceof AbstractWidget widget) {
                out.add(new Target(widget.getMessage().getString(), path, widget, null, null));
                if (widget instanceof EditBox box && box.getHint() != null) {
                    out.add(new Target(box.getHint().getString(), path, widget, null, null));
                }
            }
        }
    }

    /** Saves the screen as drawn with the mouse outside the window. */
    public static void saveScreenshot(Screen screen, Path file) throws IOException {
        saveScreenshot(screen, file, -1, -1);
    }

    /** Saves the screen as drawn with the mouse at (mouseX, mouseY), so hover and tooltips show. */
    public static void saveScreenshot(Screen screen, Path file, int mouseX, int mouseY) throws IOException {
        saveImage(file, screen.width, screen.height, graphics -> screen.extractRenderState(graphics, mouseX, mouseY, 0.0F));
    }

    /**
     * Saves a PNG of a GUI-sized picture (twice the GUI size in pixels): a plain world backdrop,
     * then whatever {@code painter} draws, then the pending tooltip.
     */
    public static void saveImage(Path file, int width, int height, Consumer<GuiGraphicsExtractor> painter) throws IOException {
        System.setProperty("java.awt.headless", "true");
        BufferedImage image = new BufferedImage(width * SCALE, height * SCALE, BufferedImage.TYPE_INT_ARGB);
        GuiGraphicsExtractor graphics = new GuiGraphicsExtractor(image, SCALE);
        graphics.fillGradient(0, 0, width, height * 3 / 5, 0xFF6F9BE0, 0xFFB4CCF0);
        graphics.fill(0, height * 3 / 5, width, height, 0xFF5B7A3A);
        painter.accept(graphics);
        Minecraft minecraft = Minecraft.getInstance();
        graphics.extractDeferredTooltip(minecraft != null ? minecraft.font : new Font());
        Path parent = file.toAbsolutePath().getParent();
        if (parent != null) Files.createDirectories(parent);
        ImageIO.write(image, "png", file.toFile());
    }
}
