/*
 * Builds the settings panel for one ESP entry and writes each change straight into the shared
 * XRayConfig, saving after each edit. Three constructors pick the target: a mob type (id set,
 * group taken from the renderer), an item (id set, item flag on, OBJECTS group) or a whole group
 * (id null). Per-entry getters read effective values through the config's lookups, while the
 * override map holds only what the player set. The cycle and colour setters create an entry
 * through own(), and changed() drops it again once it is empty. init() lays the controls out and
 * falls back to a scroll area when they do not fit.
 */
package dev.evdatra.gui;

import dev.evdatra.compat.Mc;
import dev.evdatra.config.MobEspGroup;
import dev.evdatra.config.XRayConfig;
import dev.evdatra.config.XRayConfig.EspStyle;
import dev.evdatra.config.XRayConfigManager;
import dev.evdatra.render.MobEspRenderer;

import java.util.HashSet;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.AbstractSliderButton;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.ScrollableLayout;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.client.gui.narration.NarrationElementOutput;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.Item;

/**
 * Edit screen for one ESP target — a single mob/item, or a whole group.
 * A single mob inherits colour/style/tracer/enabled from its group (an item from
 * the item entity's settings) until the player overrides any of them.
 * Player ESP also carries the name/health options. Single-mob screens link out
 * to their group.
 */
public final class MobEspSettingsScreen extends Screen {
    /**
     * Opaque ARGB palette that the colour button steps through; its order is the cycling order.
     */
    static final int[] COLORS = {
            0xFF00FFFF, // cyan
            0xFFFF5555, // red
            0xFF55FF55, // green
            0xFF5555FF, // blue
            0xFFFFFF55, // yellow
            0xFFFF55FF, // magenta
            0xFFFFAA00, // orange
            0xFFFFFFFF, // white
            0xFFAAAAAA, // gray
            0xFF000000  // black
    };
    /**
     * Parallel to COLORS: COLOR_NAMES[i] is the translation suffix for COLORS[i], so both arrays
     * must keep the same length and order.
     */
    private static final String[] COLOR_NAMES = {"cyan", "red", "green", "blue", "yellow",
            "magenta", "orange", "white", "gray", "black"};

    private final Screen parent;
    private final MobEspGroup group;
    /**
     * Null selects the group paths in every getter and setter; otherwise it is the registry key
     * string used to look up overrides.
     */
    private final String id; // null when editing a group
    private final boolean item; // true when editing an item instead of a mob
    private int titleY;

    private Button colorButton;
    private Button groupColorButton;
    /**
     * One slider per RGB channel, index 0 red, 1 green, 2 blue; they are recreated on every
     * buildControls call.
     */
    private final AbstractSliderButton[] channels = new AbstractSliderButton[3];

    public MobEspSettingsScreen(Screen parent, EntityType<?> type) {
        super(Component.translatable("screen.evdatra.esp_mob", type.getDescription()));
        this.parent = parent;
        // The override key is the entity type's registry id in its string form.
        this.id = BuiltInRegistries.ENTITY_TYPE.getKey(type).toString();
        this.group = MobEspRenderer.group(type);
        this.item = false;
    }

    public MobEspSettingsScreen(Screen parent, Item item) {
        super(Component.translatable("screen.evdatra.esp_mob",
                Component.translatable(item.getDescriptionId())));
        this.parent = parent;
        this.id = MobEspRenderer.itemId(item);
        // Items are always filed under the OBJECTS group, whatever the item.
        this.group = MobEspGroup.OBJECTS;
        this.item = true;
    }

    public MobEspSettingsScreen(Screen parent, MobEspGroup group) {
        super(Component.translatable("screen.evdatra.esp_group", Component.translatable(group.translationKey())));
        this.parent = parent;
        this.group = group;
        this.id = null;
        this.item = false;
    }

    public boolean editsGroup() {
        return id == null;
    }

    public boolean editsItem() {
        return item;
    }

    private static XRayConfig config() {
        return XRayConfigManager.get();
    }

    private XRayConfig.MobEspGroupSettings groupSettings() {
        return config().espGroup(group);
    }

    /** The override map this screen edits: the mob table, or the item table. */
    private Map<String, XRayConfig.MobEspSettings> overrides() {return item ? config().itemEsp : config().mobEsp;}

    /**
     * Creates and stores an empty entry when none exists, so callers can set a field directly;
     * changed() removes the entry again if nothing ends up set.
     */
    private XRayConfig.MobEspSettings own() {
        return overrides().computeIfAbsent(id, k -> new XRayConfig.MobEspSettings());
    }

    /**
     * Read-only lookup that never adds an entry, used where a missing entry must mean "inherits
     * everything".
     */
    private XRayConfig.MobEspSettings ownOrNull() {
        return overrides().get(id);
    }

    /** Persists and drops the entry again once it carries no override. */
    private void changed() {
        // Group screens have no entry to prune, so only the save runs for them.
        if (id != null) {
            XRayConfig.MobEspSettings mine = ownOrNull();
            if (mine != null && mine.isEmpty()) overrides().remove(id);
        }
        XRayConfigManager.save();
    }

    private boolean enabled() {
        if (id == null) return groupSettings().enabled;
        return item ? config().itemEspEnabled(id) : config().espEnabled(id, group);
    }

    private EspStyle style() {
        if (id == null) return groupSettings().style;
        return item ? config().itemEspStyle(id) : config().espStyle(id, group);
    }

    private int color() {
        // Group colours are read with the alpha byte forced to 0xFF, matching what setColor stores
        // and what the palette comparison expects.
        if (id == null) return groupSettings().color | 0xFF000000;
        return item ? config().itemEspColor(id) : config().espColor(id, group);
    }

    private boolean tracer() {
        if (id == null) return groupSettings().tracer;
        return item ? config().itemEspTracer(id) : config().espTracer(id, group);
    }

    /** Mobs inherit from their group; items from the item entity's settings. */
    private boolean parentEnabled() {
        // The parent of an item is the effective setting of the "minecraft:item" entity in
        // OBJECTS, not the OBJECTS group itself.
        return item ? config().espEnabled("minecraft:item", MobEspGroup.OBJECTS) : groupSettings().enabled;
    }

    private boolean parentTracer() {
        return item ? config().espTracer("minecraft:item", MobEspGroup.OBJECTS) : groupSettings().tracer;
    }

    private EspStyle parentStyle() {
        return item ? config().espStyle("minecraft:item", MobEspGroup.OBJECTS) : groupSettings().style;
    }

    private boolean inheritsEnabled() {
        XRayConfig.MobEspSettings mine = id == null ? null : ownOrNull();
        // A group screen never counts as inheriting, so its labels are shown without the inherited
        // marker.
        return id != null && (mine == null || mine.enabled == null);
    }

    private boolean inheritsStyle() {
        XRayConfig.MobEspSettings mine = id == null ? null : ownOrNull();
        return id != null && (mine == null || mine.style == null);
    }

    private boolean inheritsTracer() {
        XRayConfig.MobEspSettings mine = id == null ? null : ownOrNull();
        return id != null && (mine == null || mine.tracer == null);
    }

    private boolean inheritsColor() {
        XRayConfig.MobEspSettings mine = id == null ? null : ownOrNull();
        return id != null && (mine == null || mine.color == null);
    }

    public static Component enabledLabel(boolean enabled) {
        return Component.translatable("option.evdatra.esp_enabled", yesNo(enabled));
    }

    private static Component yesNo(boolean value) {
        return Component.translatable(value ? "option.evdatra.yes" : "option.evdatra.no");
    }

    /** Marks a value as inherited from the layer above. */
    private Component inherited(Component value) {
        // The item variant names the item entity as the source; the mob variant names the group.
        return Component.translatable(item
                ? "option.evdatra.esp_inherit_item" : "option.evdatra.esp_inherit", value);
    }

    private static Component styleName(EspStyle style) {
        return Component.translatable(style == EspStyle.BOX
                ? "option.evdatra.esp_box" : "option.evdatra.esp_outline");
    }

    /** The palette colour's name, or its 6-digit RGB hex for anything else. */
    static Component colorName(int color) {
        // The alpha byte is forced on before comparing, so 0x80FF5555 still matches red; a colour
        // outside the palette, such as 0x00123456, falls through to "#123456".
        for (int i = 0; i < COLORS.length; i++) {
            if (COLORS[i] == (color | 0xFF000000)) {
                return Component.translatable("color.evdatra." + COLOR_NAMES[i]);
            }
        }
        return Component.literal(String.format("#%06X", color & 0xFFFFFF));
    }

    private Component enabledButtonLabel() {
        // When inherited, the effective value is wrapped so the button shows both the value and
        // that it comes from the layer above.
        return Component.translatable("option.evdatra.esp_enabled",
                inheritsEnabled() ? inherited(yesNo(enabled())) : yesNo(enabled()));
    }

    private Component styleLabel() {
        return Component.translatable("option.evdatra.esp_style",
                inheritsStyle() ? inherited(styleName(style())) : styleName(style()));
    }

    private Component tracerLabel() {
        return Component.translatable("option.evdatra.esp_tracer",
                inheritsTracer() ? inherited(yesNo(tracer())) : yesNo(tracer()));
    }

    private static Component nameLabel() {
        return Component.translatable("option.evdatra.esp_player_name", yesNo(config().playerEspName));
    }

    private static Component healthLabel() {
        return Component.translatable("option.evdatra.esp_player_health",
                Component.translatable("option.evdatra.esp_health." + config().playerEspHealth.name().toLowerCase(Locale.ROOT)));
    }

    private Component colorLabel() {
        return Component.translatable("option.evdatra.esp_color",
                inheritsColor() ? inherited(colorName(color())) : colorName(color()));
    }

    /** Registered ESP mob ids belonging to this screen's group. */
    private Set<String> groupMobIds() {
        // Walks the whole entity registry on each call, keeping only ESP types whose renderer
        // group equals this screen's group.
        var ids = new HashSet<String>();
        for (var type : BuiltInRegistries.ENTITY_TYPE) {
            if (MobEspRenderer.isEspType(type) && MobEspRenderer.group(type) == group) {
                ids.add(MobEspRenderer.id(type));
            }
        }
        return ids;
    }

    /** How many of this group's mobs carry an override (non-empty entry). */
    private int overrideCount() {
        var ids = groupMobIds();
        int count = 0;
        // Only mob entries are counted, and empty entries left in the map are ignored.
        for (var entry : config().mobEsp.entrySet()) {
            if (ids.contains(entry.getKey()) && !entry.getValue().isEmpty()) count++;
        }
        return count;
    }

    @Override
    protected void init() {
        // Panel width comes from GuiLayout.contentWidth with 310 passed as the second argument.
        int panelW = GuiLayout.contentWidth(width, 310);
        var metrics = GuiLayout.COMPACT;
        titleY = ListScreens.titleY(metrics);
        GuiLayout.Panel panel = buildControls(panelW, metrics);

        int top = ListScreens.controlsTop(metrics, font);
        int doneY = ListScreens.footerY(metrics, height);
        // Room between the controls' top and the footer, less one section gap, with a floor of 20
        // so the scroll area keeps some height on tiny windows.
        int available = Math.max(20, doneY - metrics.sectionGap - top);

        // Controls that do not fit above the footer are rebuilt narrower inside a scroll area.
        if (panel.getHeight() <= available) {
            panel.setPosition((width - panelW) / 2, top);
            panel.visitWidgets(this::addRenderableWidget);
        } else {
            // The panel is built a second time, 20 pixels narrower (but at least 40), because the
            // first build was sized for the unscrolled layout; only this second panel is added to
            // the screen.
            GuiLayout.Panel scrolledPanel = buildControls(Math.max(40, panelW - 20), metrics);
            var scrollable = new ScrollableLayout(minecraft, scrolledPanel, available);
            // Elements are arranged before the position is set so getWidth() already reflects the
            // laid-out content when centring.
            scrollable.arrangeElements();
            scrollable.setPosition((width - scrollable.getWidth()) / 2, top);
            scrollable.visitWidgets(this::addRenderableWidget);
        }

        // The Done button is at most 200 wide and sits at the footer position, outside any scroll
        // area.
        int doneW = Math.min(200, panelW);
        addRenderableWidget(Button.builder(Component.translatable("gui.done"), b -> onClose())
                .bounds((width - doneW) / 2, doneY, doneW, GuiLayout.BUTTON_HEIGHT).build());
    }

    private GuiLayout.Panel buildControls(int panelW, GuiLayout metrics) {
        var panel = new GuiLayout.Panel(panelW);
        // Running vertical offset inside the panel: each row starts at the value GuiLayout.row
        // returned for the previous row plus the row gap.
        int rowY = 0;

        // Single entity screens link out to their group for the shared defaults.
        if (item) {
            var itemHome = Button.builder(Component.translatable("button.evdatra.esp_item_link"),
                    b -> Mc.setScreen(minecraft, new MobEspSettingsScreen(this, Mc.entityType("minecraft:item")))).build();
            itemHome.setTooltip(Tooltip.create(Component.translatable("tooltip.evdatra.esp_item_link")));
            rowY = GuiLayout.row(0, rowY, panelW, itemHome) + metrics.rowGap;
            panel.add(itemHome);
        } else if (id != null) {
            Button groupLink = Button.builder(Component.translatable("button.evdatra.esp_group_link",
                    Component.translatable(group.translationKey())),
                    b -> Mc.setScreen(minecraft, new MobEspSettingsScreen(this, group))).build();
            groupLink.setTooltip(Tooltip.create(Component.translatable("tooltip.evdatra.esp_group_link")));
            rowY = GuiLayout.row(0, rowY, panelW, groupLink) + metrics.rowGap;
            panel.add(groupLink);
        }

        // Per-entry screens explain the inheritance in their tooltips.
        String inheritTooltip = item ? "tooltip.evdatra.esp_item_inherit" : "tooltip.evdatra.esp_mob_inherit";
        // Toggle buttons update their own label in place; a full rebuild is not needed because no
        // other widget depends on these values.
        var enabledButton = Button.builder(enabledButtonLabel(), b -> {
            cycleEnabled();
            b.setMessage(enabledButtonLabel());
        }).build();
        var styleButton = Button.builder(styleLabel(), b -> {
            cycleStyle();
            b.setMessage(styleLabel());
        }).build();
        if (id == null) {
            enabledButton.setTooltip(Tooltip.create(Component.translatable("tooltip.evdatra.esp_group_enabled")));
        } else {
            enabledButton.setTooltip(Tooltip.create(Component.translatable(inheritTooltip)));
            styleButton.setTooltip(Tooltip.create(Component.translatable(inheritTooltip)));
        }

        // Cycles to the palette entry after the current colour. Red (index 1) becomes green; black
        // (index 9) wraps to cyan; a colour not in the palette leaves index at -1 and so becomes
        // cyan.
        colorButton = Button.builder(colorLabel(), b -> {
            int current = color();
            int index = -1;
            for (int i = 0; i < COLORS.length; i++) {
                if (COLORS[i] == current) index = i;
            }
            setColor(COLORS[(index + 1) % COLORS.length]);
            // A rebuild is needed here so the RGB sliders, preview and reset button all pick up
            // the new colour.
            rebuildWidgets();
        }).build();
        colorButton.setTooltip(Tooltip.create(
                Component.translatable("option.evdatra.esp_color_hint")));

        // Enabled and style each take a full row.
        rowY = GuiLayout.row(0, rowY, panelW, enabledButton) + metrics.rowGap;
        rowY = GuiLayout.row(0, rowY, panelW, styleButton) + metrics.rowGap;
        panel.add(enabledButton);
        panel.add(styleButton);

        var tracerButton = Button.builder(tracerLabel(), b -> {
            cycleTracer();
            b.setMessage(tracerLabel());
        }).build();
        tracerButton.setTooltip(Tooltip.create(Component.translatable(
                id == null ? "tooltip.evdatra.esp_group_tracer" : inheritTooltip)));
        rowY = GuiLayout.row(0, rowY, panelW, tracerButton) + metrics.rowGap;
        panel.add(tracerButton);

        // Player ESP adds the name and health toggles.
        if (group == MobEspGroup.PLAYERS) {
            var nameButton = Button.builder(nameLabel(), b -> {
                config().playerEspName = !config().playerEspName;
                XRayConfigManager.save();
                b.setMessage(nameLabel());
            }).build();
            nameButton.setTooltip(Tooltip.create(Component.translatable("tooltip.evdatra.esp_player_name")));
            var healthButton = Button.builder(healthLabel(), b -> {
                // Health mode steps to its next value; the label is built from the lower-cased
                // constant name.
                config().playerEspHealth = config().playerEspHealth.next();
                XRayConfigManager.save();
                b.setMessage(healthLabel());
            }).build();
            healthButton.setTooltip(Tooltip.create(Component.translatable("tooltip.evdatra.esp_player_health")));
            rowY = GuiLayout.row(0, rowY, panelW, nameButton, healthButton) + metrics.rowGap;
            panel.add(nameButton);
            panel.add(healthButton);
        }

        // Per-entry screens put a reset-to-inherited-colour button beside the colour button.
        if (id != null) {
            groupColorButton = Button.builder(Component.translatable(item
                            ? "button.evdatra.esp_use_item_color" : "button.evdatra.esp_use_group_color"), b -> {
                // Clearing the colour and then calling changed() can remove the whole entry if
                // colour was its only override.
                XRayConfig.MobEspSettings mine = ownOrNull();
                if (mine != null) mine.color = null;
                changed();
                rebuildWidgets();
            }).build();
            // Inactive while the colour is already inherited, since there is nothing to reset.
            groupColorButton.active = !inheritsColor();
            rowY = GuiLayout.row(0, rowY, panelW, colorButton, groupColorButton) + metrics.rowGap;
            panel.add(colorButton);
            panel.add(groupColorButton);
        } else {
            rowY = GuiLayout.row(0, rowY, panelW, colorButton) + metrics.rowGap;
            panel.add(colorButton);
        }

        // RGB channels for arbitrary colours; update the colour button on change.
        int base = color();
        for (int ch = 0; ch < 3; ch++) {
            // Shift selects the channel byte: 16 for red, 8 for green, 0 for blue.
            int shift = 16 - 8 * ch;
            int index = ch;
            channels[ch] = new AbstractSliderButton(0, 0, panelW, 20, Component.empty(),
                    ((base >>> shift) & 0xFF) / 255.0) {
                { updateMessage(); }

                @Override
                protected void updateMessage() {
                    setMessage(Component.translatable("option.evdatra.color." + index,
                            (int) Math.round(value * 255)));
                }

                @Override
                protected void applyValue() {
                    // Replaces only this slider's byte in the current colour. With 0xFF00FFFF and
                    // the red slider at 0.5, round(127.5) is 128, giving 0xFF80FFFF. Each move
                    // goes through setColor and therefore saves.
                    setColor((color() & ~(0xFF << shift)) | ((int) Math.round(value * 255) << shift));
                    if (colorButton != null) colorButton.setMessage(colorLabel());
                    // The null check is needed on group screens, where groupColorButton is never
                    // assigned.
                    if (groupColorButton != null) groupColorButton.active = !inheritsColor();
                }
            };
            rowY = GuiLayout.row(0, rowY, panelW, channels[ch]) + metrics.rowGap;
            panel.add(channels[ch]);
        }

        // Live preview swatch, then the override resets and the item picker.
        var preview = new AbstractWidget(0, rowY, panelW, 16,
                Component.translatable("option.evdatra.esp_preview")) {
            @Override
            protected void extractWidgetRenderState(GuiGraphicsExtractor g, int mx, int my, float delta) {
                // Reads color() on each frame, so the swatch follows slider drags without a
                // rebuild.
                g.fill(getX(), getY(), getX() + getWidth(), getY() + getHeight(), color());
            }

            @Override
            protected void updateWidgetNarration(NarrationElementOutput output) {
                defaultButtonNarrationText(output);
            }
        };
        panel.add(preview);
        // Advances past the 16-pixel swatch so the reset buttons start below it.
        rowY += 16;
        if (id == null) {
            // Clears every per-mob override inside this group.
            int overrides = overrideCount();
            var resetOverrides = Button.builder(Component.translatable("button.evdatra.esp_reset_overrides", overrides), b -> {
                var ids = groupMobIds();
                // Removes only mob overrides whose ids belong to this group, leaving other groups'
                // entries alone.
                config().clearEspOverrides(ids::contains);
                XRayConfigManager.save();
                rebuildWidgets();
            }).build();
            resetOverrides.setTooltip(Tooltip.create(Component.translatable("tooltip.evdatra.esp_reset_overrides")));
            resetOverrides.active = overrides > 0;
            GuiLayout.row(0, rowY + metrics.sectionGap, panelW, resetOverrides);
            panel.add(resetOverrides);
        } else if (!item && id.equals("minecraft:item")) {
            // The item entity screen also opens the item picker and resets all item overrides.
            var pickItems = Button.builder(Component.translatable("button.evdatra.esp_pick_items"),
                    b -> Mc.setScreen(minecraft, MobEspScreen.items(this))).build();
            pickItems.setTooltip(Tooltip.create(Component.translatable("tooltip.evdatra.esp_pick_items")));
            // rowY here is the value returned for the picker row, with no row gap added; the reset
            // button below starts one section gap after it.
            rowY = GuiLayout.row(0, rowY + metrics.sectionGap, panelW, pickItems);
            panel.add(pickItems);

            // Counts every entry in the item table, which is what the reset button clears.
            int overrides = config().itemEsp.size();
            var resetItems = Button.builder(Component.translatable("button.evdatra.esp_reset_item_overrides", overrides), b -> {
                config().itemEsp.clear();
                XRayConfigManager.save();
                rebuildWidgets();
            }).build();
            resetItems.setTooltip(Tooltip.create(Component.translatable("tooltip.evdatra.esp_reset_item_overrides")));
            resetItems.active = overrides > 0;
            GuiLayout.row(0, rowY + metrics.sectionGap, panelW, resetItems);
            panel.add(resetItems);
        }
        return panel;
    }

    // Per-entry toggles cycle: inherited -> opposite of the parent -> parent's value -> inherited.
    private void cycleEnabled() {
        if (id == null) {
            groupSettings().enabled = !groupSettings().enabled;
        } else {
            var mine = own();
            boolean parent = parentEnabled();
            // A non-null override that differs from the parent is set to the parent value; one
            // that equals the parent goes back to null, i.e. inherited.
            mine.enabled = mine.enabled == null ? !parent
                    : mine.enabled != parent ? parent : null;
        }
        changed();
    }

    private void cycleTracer() {
        if (id == null) {
            groupSettings().tracer = !groupSettings().tracer;
        } else {
            var mine = own();
            boolean parent = parentTracer();
            mine.tracer = mine.tracer == null ? !parent
                    : mine.tracer != parent ? parent : null;
        }
        changed();
    }

    private void cycleStyle() {
        if (id == null) {
            groupSettings().style = other(groupSettings().style);
        } else {
            var mine = own();
            EspStyle parent = parentStyle();
            // Style follows the same three-step cycle, with other(parent) as the first override.
            mine.style = mine.style == null ? other(parent)
                    : mine.style != parent ? parent : null;
        }
        changed();
    }

    private static EspStyle other(EspStyle style) {
        return style == EspStyle.BOX ? EspStyle.OUTLINE : EspStyle.BOX;
    }

    private void setColor(int color) {
        if (id == null) {
            // The alpha byte is always set, so a colour built from slider bytes stays opaque.
            groupSettings().color = color | 0xFF000000;
        } else {
            own().color = color | 0xFF000000;
        }
        changed();
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor g, int mx, int my, float delta) {
        super.extractRenderState(g, mx, my, delta);
        // The title is cut to the window width minus 16 pixels before it is drawn, so long mob or
        // item names do not run off the screen.
        GlassTheme.title(g, font,
                Component.literal(font.plainSubstrByWidth(title.getString(), Math.max(0, width - 16))),
                width / 2, titleY);
    }

    @Override
    public void onClose() {
        // Saves once more before returning to the screen that opened this one.
        XRayConfigManager.save();
        Mc.setScreen(minecraft, parent);
    }
}
