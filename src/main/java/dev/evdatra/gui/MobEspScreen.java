/*
 * Builds the ESP settings screen that lists every entity type the renderer accepts, grouped by
 * MobEspGroup, or, in items-only mode, every registered item except air. Each row has a toggle
 * pill on its right. init lays out a search box, a filter button, the list and the footer buttons.
 * Any change to the query, the filter or the collapse state goes through refresh, which rebuilds
 * the visible rows with MobList.filter. Toggles write straight into the shared config and save it
 * at once. The scroll field keeps the list position across re-init and trips to child screens,
 * which receive this screen as their parent.
 */
package dev.evdatra.gui;

import dev.evdatra.compat.Mc;
import dev.evdatra.config.MobEspGroup;
import dev.evdatra.config.XRayConfig;
import dev.evdatra.config.XRayConfigManager;
import dev.evdatra.render.MobEspRenderer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.EnumMap;
import java.util.EnumSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

public final class MobEspScreen extends Screen {

    /**
     * Static, so the collapse state is shared by every instance and lasts after the screen is
     * closed and reopened. MobList.filter ignores it while a search or the enabled-only filter is
     * active.
     */
    private static final Set<MobEspGroup> COLLAPSED = EnumSet.noneOf(MobEspGroup.class);

    private static final int ARROW_WIDTH = 14;
    private static final int INDENT = 10;

    /**
     * The screen that onClose returns to.
     */
    private final Screen parent;
    /**
     * True only for instances made by items(...). In that mode the list holds only the item rows
     * of the dropped-item entity, and the footer has no range, master, tracer or collapse
     * controls.
     */
    private final boolean itemsOnly;
    private MobList list;
    /**
     * Kept across init calls so that a rebuilt screen restores the search text and the same
     * filtered rows.
     */
    private String query = "";
    /**
     * Flipped by the filter button. filter and visibleItems read it, and the toggle methods use it
     * to decide whether to re-filter, since a toggled row may now have to appear or disappear.
     */
    private boolean enabledOnly;
    private int titleY;
    /**
     * Written just before the list is replaced or a child screen is opened, and applied to the new
     * list after refresh has filled it.
     */
    private double scroll;
    /**
     * Stays null in items-only mode, which is why refresh checks it before relabelling.
     */
    private Button collapseButton;

    public MobList list() {
        return list;
    }

    public MobEspScreen(Screen parent) {
        this(parent, false);
    }

    private MobEspScreen(Screen parent, boolean itemsOnly) {
        // The title key depends on the mode, so the same class serves both the mob list and the
        // item list.
        super(Component.translatable(itemsOnly
            ? "screen.evdatra.esp_items"
            : "screen.evdatra.esp"));
        this.parent = parent;
        this.itemsOnly = itemsOnly;
    }

    public static MobEspScreen items(Screen parent) {
        return new MobEspScreen(parent, true);
    }

    public boolean itemsOnly() {
        return itemsOnly;
    }

    @Override
    protected void init() {
        int width = GuiLayout.contentWidth(this.width, 480);
        // Centres the content column horizontally; both the list and the search row use this left
        // edge.
        int left = (this.width - width) / 2;
        GuiLayout metrics = ListScreens.metrics(this.height, font, GuiLayout.BUTTON_HEIGHT + GuiLayout.NORMAL.rowGap);
        titleY = ListScreens.titleY(metrics);
        int y = ListScreens.controlsTop(metrics, font);

        EditBox search = new EditBox(font, 0, 0, 0, 20, Component.translatable("screen.evdatra.search"));
        search.setHint(Component.translatable(itemsOnly
            ? "screen.evdatra.search_item"
            : "screen.evdatra.search_mob_item"));
        search.setMaxLength(200);
        // Restores the saved query. No responder is attached yet, so this does not trigger a
        // refresh.
        search.setValue(query);
        // Flips enabledOnly, relabels the button to match, and rebuilds the rows.
        Button filter = Button.builder(filterLabel(), b -> {
            enabledOnly = !enabledOnly;
            b.setMessage(filterLabel());
            refresh();
        }).build();
        // searchRow returns the y below the search row. Adding the list gap makes y the top edge
        // of the list.
        y = ListScreens.searchRow(left, y, width, search, filter) + ListScreens.listGap(metrics);
        addRenderableWidget(search);
        addRenderableWidget(filter);

        int footerY = ListScreens.footerY(metrics, this.height);
        // Items-only mode builds its own list and footer and returns early. The responder is
        // attached only after initItemFooter has created the list.
        if (itemsOnly) {
            initItemFooter(width, left, y, footerY, metrics);
            search.setResponder(value -> {
                query = value;
                refresh();
            });
            setInitialFocus(search);
            return;
        }
        // The footer rows are at most 440 px wide and are centred on the whole screen, not on the
        // content column.
        int buttonWidth = Math.min(440, width);
        RangeSlider range = RangeSlider.esp();
        range.setTooltip(Tooltip.create(Component.translatable("tooltip.evdatra.esp_range")));
        // The range row sits one button height plus one row gap above the footer row.
        int rangeY = footerY - GuiLayout.BUTTON_HEIGHT - metrics.rowGap;

        // Flips mobEspFullViewDistance and saves at once. The button is then relabelled, because
        // farLabel reads the config value at call time.
        Button far = Button.builder(farLabel(), b -> {
            XRayConfig config = XRayConfigManager.get();
            config.mobEspFullViewDistance = !config.mobEspFullViewDistance;
            XRayConfigManager.save();
            b.setMessage(farLabel());
        }).build();
        far.setTooltip(Tooltip.create(Component.translatable("tooltip.evdatra.esp_full_view_distance")));
        GuiLayout.row((this.width - buttonWidth) / 2, rangeY, buttonWidth, range, far);
        addRenderableWidget(far);

        // On re-init, such as after a resize, the scroll of the list being replaced is captured
        // before a new list takes its place.
        if (list != null) {
            scroll = GuiLayout.scrollAmount(list);
        }
        // The list fills the space from y down to the range row, minus one gap. The height is
        // clamped at 0 so that a very short window gives an empty list instead of a negative
        // height.
        list = addRenderableWidget(new MobList(minecraft, width, Math.max(0, rangeY - ListScreens.listGap(metrics) - y), y, ListScreens.rowHeight(metrics)));
        list.placeAt(left);
        search.setResponder(value -> {
            query = value;
            refresh();
        });
        // Rows must exist before setScrollAmount, otherwise there is nothing to scroll and the
        // saved position has no effect.
        refresh();
        list.setScrollAmount(scroll);

        addRenderableWidget(range);
        // If no group is collapsed, every group is collapsed. Otherwise every group is expanded,
        // so a mixed state expands all. refresh also updates this button's label.
        collapseButton = Button.builder(collapseLabel(), b -> {
            if (COLLAPSED.isEmpty()) {
                COLLAPSED.addAll(EnumSet.allOf(MobEspGroup.class));
            } else {
                COLLAPSED.clear();
            }
            refresh();
        }).build();

        // Flips the global mobEspEnabled flag and saves. The label is rebuilt from the new config
        // value.
        Button master = Button.builder(masterLabel(), b -> {
            XRayConfig config = XRayConfigManager.get();
            config.mobEspEnabled = !config.mobEspEnabled;
            XRayConfigManager.save();
            b.setMessage(masterLabel());
        }).build();
        master.setTooltip(Tooltip.create(Component.translatable("tooltip.evdatra.esp_master")));

        Button done = Button.builder(Component.translatable("gui.done"), b -> onClose()).build();
        // Flips mobEspTracersEnabled and saves, using the same relabel pattern as the master
        // button.
        Button tracers = Button.builder(tracersLabel(), b -> {
            XRayConfig config = XRayConfigManager.get();
            config.mobEspTracersEnabled = !config.mobEspTracersEnabled;
            XRayConfigManager.save();
            b.setMessage(tracersLabel());
        }).build();
        tracers.setTooltip(Tooltip.create(Component.translatable("tooltip.evdatra.esp_tracers_master")));

        // All four footer buttons share one centred row of width buttonWidth.
        GuiLayout.row((this.width - buttonWidth) / 2, footerY, buttonWidth, master, tracers, collapseButton, done);
        addRenderableWidget(tracers);
        addRenderableWidget(master);
        addRenderableWidget(collapseButton);
        addRenderableWidget(done);
        setInitialFocus(search);
    }

    /**
     * Builds the items-only layout. With no range row, the list runs down to the footer gap. The
     * scroll restore follows the same order as in init: capture the old scroll, fill the rows,
     * then apply it.
     */
    private void initItemFooter(int width, int left, int y, int footerY, GuiLayout metrics) {
        if (list != null) {
            scroll = GuiLayout.scrollAmount(list);
        }
        list = addRenderableWidget(new MobList(minecraft, width, Math.max(0, footerY - ListScreens.listGap(metrics) - y), y, ListScreens.rowHeight(metrics)));
        list.placeAt(left);
        refresh();
        list.setScrollAmount(scroll);

        // The items-only footer is narrower than the main footer, capped at 360 px.
        int buttonWidth = Math.min(360, width);
        // Opens the settings for the dropped-item entity type. ItemRow.toggle treats that entity's
        // effective state as the default every item inherits.
        Button defaults = Button.builder(Component.translatable("button.evdatra.esp_item_link"), b -> Mc.setScreen(minecraft, new MobEspSettingsScreen(this, Mc.entityType("minecraft:item")))).build();
        defaults.setTooltip(Tooltip.create(Component.translatable("tooltip.evdatra.esp_item_link")));
        Button done = Button.builder(Component.translatable("gui.done"), b -> onClose()).build();
        GuiLayout.row((this.width - buttonWidth) / 2, footerY, buttonWidth, defaults, done);
        addRenderableWidget(defaults);
        addRenderableWidget(done);
    }

    /**
     * The label names what the list currently shows, and the wording changes between item mode and
     * mob mode.
     */
    private Component filterLabel() {
        if (itemsOnly) {
            return Component.translatable(enabledOnly
                ? "button.evdatra.esp_items_enabled"
                : "button.evdatra.all_items");
        }
        return Component.translatable(enabledOnly
            ? "button.evdatra.esp_selected"
            : "button.evdatra.all_mobs");
    }

    /**
     * The label helpers read the config each time they are called. A button therefore has to call
     * them again after it changes a value.
     */
    private static Component tracersLabel() {
        return Component.translatable("button.evdatra.esp_tracers_master",
            Component.translatable(XRayConfigManager.get().mobEspTracersEnabled ? "options.on" : "options.off"));
    }

    private static Component farLabel() {
        return Component.translatable("button.evdatra.esp_full_view_distance",
            Component.translatable(XRayConfigManager.get().mobEspFullViewDistance ? "options.on" : "options.off"));
    }

    private static Component masterLabel() {
        return Component.translatable("button.evdatra.esp_master",
            Component.translatable(XRayConfigManager.get().mobEspEnabled ? "options.on" : "options.off"));
    }

    /**
     * Shows "collapse all" only while nothing is collapsed, which matches the branch in the
     * collapse button's handler.
     */
    private static Component collapseLabel() {
        return Component.translatable(COLLAPSED.isEmpty()
            ? "button.evdatra.collapse_all"
            : "button.evdatra.expand_all");
    }

    /**
     * Safe to call before the list or the collapse button exists. Both are null during early init
     * and in items-only mode.
     */
    private void refresh() {
        if (list != null) {
            list.filter(query);
        }
        if (collapseButton != null) {
            collapseButton.setMessage(collapseLabel());
        }
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor g, int mouseX, int mouseY, float delta) {
        super.extractRenderState(g, mouseX, mouseY, delta);
        GlassTheme.title(g, font, title, width / 2, titleY);
    }

    @Override
    public void onClose() {
        // Saves again on close, even though every toggle already saved.
        XRayConfigManager.save();
        Mc.setScreen(minecraft, parent);
    }

    private void tooltip(GuiGraphicsExtractor g, Component component, int mouseX, int mouseY) {
        // The wrap width is the screen width minus 24, clamped to 80..240. A width of 200 gives
        // 176, 100 gives 80 (76 raised), and 400 gives 240.
        g.setTooltipForNextFrame(font.split(component, Math.max(80, Math.min(240, width - 24))), mouseX, mouseY);
    }

    private static Component toggleLabel(boolean enabled) {
        return MobEspSettingsScreen.enabledLabel(enabled);
    }

    /**
     * Built once for each init from the registries. Rows are created a single time, and filter
     * only picks which of these row objects to show.
     */
    public final class MobList extends SelectionList<MobList.Row> {

        /**
         * EnumMap iterates in the declaration order of MobEspGroup, so groups appear in that
         * order. A group gets an entry only when at least one ESP type belongs to it.
         */
        private final Map<MobEspGroup, GroupRow> groups = new EnumMap<>(MobEspGroup.class);
        private final int toggleWidth;

        MobList(Minecraft client, int width, int height, int top, int rowHeight) {
            super(client, width, height, top, rowHeight);
            // Sized to the wider of the on and off labels plus 10 px, so the pill width does not
            // change when a row toggles.
            this.toggleWidth = Math.max(client.font.width(toggleLabel(true)), client.font.width(toggleLabel(false))) + 10;
            for (EntityType<?> type : BuiltInRegistries.ENTITY_TYPE) {
                if (!MobEspRenderer.isEspType(type)) {
                    continue;
                }
                MobEspGroup group = MobEspRenderer.group(type);
                // A group's header row is created the first time one of its types is seen. The
                // type is then added to that group's mob list.
                groups.computeIfAbsent(group, GroupRow::new).mobs.add(new MobRow(type, group));
            }
            for (GroupRow group : groups.values()) {
                // Sorted by display name in lower case under the root locale, so the order does
                // not depend on capitalisation or the user's locale.
                group.mobs.sort(Comparator.comparing(row -> row.name.getString().toLowerCase(Locale.ROOT)));
            }
            // Item rows hang off the dropped-item entity's row. If that type is not an ESP type,
            // no item rows exist and the items-only list stays empty.
            MobRow itemEntity = itemEntityRow();
            if (itemEntity != null) {
                for (Item item : BuiltInRegistries.ITEM) {
                    if (item != Items.AIR) {
                        itemEntity.items.add(new ItemRow(item));
                    }
                }
                itemEntity.items.sort(Comparator.comparing(row -> row.name.getString().toLowerCase(Locale.ROOT)));
            }
        }

        public int getRowWidth() {
            // Rows are 24 px narrower than the list.
            return listWidth() - 24;
        }

        /** Row of the dropped-item entity, which carries the per-item rows. */
        public MobRow itemEntityRow() {
            // Only the OBJECTS group is searched, and null is returned when the row is not there.
            for (MobRow row : mobsOf(MobEspGroup.OBJECTS)) {
                if (row.id.equals("minecraft:item")) {
                    return row;
                }
            }
            return null;
        }

        public List<MobRow> mobsOf(MobEspGroup group) {
            GroupRow row = groups.get(group);
            // Returns an empty list for a group with no entry. Otherwise it returns a read-only
            // view of the live list.
            return row == null ? List.of() : Collections.unmodifiableList(row.mobs);
        }

        public GroupRow groupRow(MobEspGroup group) {
            return groups.get(group);
        }

        /**
         * Rebuilds the visible rows from the prebuilt ones. An empty needle matches every row,
         * because contains("") is true. The current scroll is reapplied afterwards.
         */
        void filter(String query) {
            String needle = query.strip().toLowerCase(Locale.ROOT);
            // Any active search or the enabled-only filter counts as filtering. While filtering,
            // groups with no matches are hidden and collapse state is ignored.
            boolean filtering = !needle.isEmpty() || enabledOnly;
            double previous = GuiLayout.scrollAmount(this);
            List<Row> rows = new ArrayList<>();

            if (itemsOnly) {
                MobRow itemEntity = itemEntityRow();
                if (itemEntity != null) {
                    for (ItemRow item : itemEntity.items) {
                        // In item mode, a row is kept when its id or name matches and, if
                        // enabledOnly is set, its effective state is enabled.
                        if ((!enabledOnly || item.enabled()) && item.matches(needle)) {
                            rows.add(item);
                        }
                    }
                }
                replaceEntries(rows);
                setScrollAmount(previous);
                return;
            }

            for (GroupRow group : groups.values()) {
                // A group whose name matches the search shows all of its mobs. Their items still
                // show only when they match themselves or are shown by the enabled-only rule.
                boolean groupMatches = needle.isEmpty() || group.name.getString().toLowerCase(Locale.ROOT).contains(needle);
                List<Row> matches = new ArrayList<>();
                for (MobRow mob : group.mobs) {
                    boolean mobMatches = groupMatches || mob.matches(needle);
                    List<ItemRow> items = mob.visibleItems(needle, mobMatches);
                    // Read as ((enabledOnly && !enabled) || !mobMatches) && items.isEmpty(). A mob
                    // that is filtered out still appears when one of its items is visible. For
                    // example, the search "diamond" keeps the dropped-item row above the matching
                    // diamond item rows.
                    if ((enabledOnly && !mob.enabled() || !mobMatches) && items.isEmpty()) {
                        continue;
                    }
                    matches.add(mob);
                    matches.addAll(items);
                }
                if (filtering && matches.isEmpty()) {
                    continue;
                }
                // The header is always added, even for a collapsed group. Its children are left
                // out only when no filtering is active.
                rows.add(group);
                if (filtering || !COLLAPSED.contains(group.group)) {
                    rows.addAll(matches);
                }
            }
            replaceEntries(rows);
            setScrollAmount(previous);
        }

        /**
         * Every row kind draws a toggle pill at its right edge; clicking the pill toggles,
         * clicking elsewhere opens the row's settings.
         */
        public abstract sealed class Row extends ListEntry<Row> permits GroupRow, MobRow, ItemRow {

            /** Leftmost pixel of a drawn toggle; also the left edge of its hitbox. */
            int toggleLeft() {
                // The pill ends 2 px inside the right content edge and spans toggleWidth.
                return contentRight() - toggleWidth - 2;
            }

            boolean overToggle(double mouseX) {
                // Only x is tested. Anything right of toggleLeft, including the 2 px margin,
                // counts as the toggle.
                return mouseX >= toggleLeft();
            }

            abstract void toggle();

            abstract void open();

            /**
             * The pill is 16 px tall and centred vertically. Its label is centred horizontally and
             * drawn grey when off.
             */
            void drawToggle(GuiGraphicsExtractor g, boolean enabled, int color, boolean hovered) {
                int x0 = toggleLeft();
                int x1 = contentRight() - 2;
                int y0 = contentYMiddle() - 8;
                int y1 = contentYMiddle() + 8;
                GlassTheme.toggle(g, x0, y0, x1, y1, enabled, color, hovered);
                Component label = toggleLabel(enabled);
                g.text(MobList.this.minecraft.font, label, (x0 + x1 - MobList.this.minecraft.font.width(label)) / 2,
                    contentYMiddle() - 4, enabled ? 0xFFFFFFFF : 0xFFAAAAAA);
            }

            @Override
            protected boolean primaryClick(double mouseX, double mouseY) {
                // The row is selected before the action, so keyboard focus follows the click. The
                // click is always consumed.
                MobList.this.setSelected(this);
                if (overToggle(mouseX)) {
                    toggle();
                } else {
                    open();
                }
                return true;
            }
        }

        public final class GroupRow extends Row {

            /**
             * Also the key into COLLAPSED and into the config's group settings.
             */
            final MobEspGroup group;
            final Component name;
            /**
             * Filled by the MobList constructor and then sorted by name.
             */
            final List<MobRow> mobs = new ArrayList<>();

            GroupRow(MobEspGroup group) {
                this.group = group;
                this.name = Component.translatable(group.translationKey());
            }

            public MobEspGroup group() {
                return group;
            }

            public boolean collapsed() {
                return COLLAPSED.contains(group);
            }

            private XRayConfig.MobEspGroupSettings settings() {
                return XRayConfigManager.get().espGroup(group);
            }

            /**
             * Counts effective enabled states. Mobs that inherit from this group follow its
             * enabled flag.
             */
            int enabledCount() {
                int n = 0;
                for (MobRow mob : mobs) {
                    if (mob.enabled()) {
                        n++;
                    }
                }
                return n;
            }

            @Override
            void toggle() {
                // Flips the group's own enabled flag and saves. Member rows without their own
                // override follow this change through their effective state.
                XRayConfig.MobEspGroupSettings setting = settings();
                setting.enabled = !setting.enabled;
                XRayConfigManager.save();
                // Only the enabled-only view can lose or gain rows when a group toggles, so only
                // that view re-filters.
                if (enabledOnly) {
                    MobList.this.filter(query);
                }
            }

            @Override
            void open() {
                // Saves the scroll first, so this screen returns to the same position when it is
                // shown again.
                scroll = GuiLayout.scrollAmount(MobList.this);
                Mc.setScreen(MobList.this.minecraft, new MobEspSettingsScreen(MobEspScreen.this, group));
            }

            /**
             * refresh rebuilds the rows, but the header is the same object, so focus and selection
             * can be put back on it.
             */
            public void setCollapsed(boolean collapsed) {
                if (collapsed) {
                    COLLAPSED.add(group);
                } else {
                    COLLAPSED.remove(group);
                }
                refresh();
                MobList.this.setFocused(this);
                MobList.this.setSelected(this);
            }

            @Override
            protected boolean primaryClick(double mouseX, double mouseY) {
                // A click in the arrow column collapses or expands the group and never reaches the
                // toggle or the settings.
                if (mouseX < contentX() + ARROW_WIDTH) {
                    setCollapsed(!collapsed());
                    return true;
                }
                return super.primaryClick(mouseX, mouseY);
            }

            /** Enter opens the group's settings; left and right collapse and expand it. */
            @Override
            protected boolean keyInput(ListEntry.Keys keys) {
                if (keys.selection()) {
                    open();
                    return true;
                }
                if (keys.left() && !collapsed()) {
                    setCollapsed(true);
                    return true;
                }
                if (keys.right() && collapsed()) {
                    setCollapsed(false);
                    return true;
                }
                return false;
            }

            @Override
            public Component getNarration() {
                // Arguments in order: group name, enabled member count, total members, group
                // toggle state.
                return Component.translatable("narration.evdatra.esp_group",
                    name,
                    enabledCount(),
                    mobs.size(),
                    toggleLabel(settings().enabled));
            }

            @Override
            public void extractContent(GuiGraphicsExtractor g, int mouseX, int mouseY, boolean hovered, float delta) {
                Font font = MobList.this.minecraft.font;
                XRayConfig.MobEspGroupSettings setting = settings();
                int x = contentX();
                int y = contentY();
                GlassTheme.rowTint(g, x, y, contentRight(), contentBottom(), 0xFFFFFF);
                // A thin bar in the group colour on the left edge of the header.
                GlassTheme.surface(g, x + 1, y + 3, x + 3, contentBottom() - 3, 1, setting.color, setting.color, 0, 0);

                // Rows at least 24 px tall show name and info on two lines, each cut to width.
                // Shorter rows join them on one line.
                boolean twoLines = contentHeight() >= 24;
                // Centres a 22 px block (a second line at +13, plus a 9 px glyph height) or a
                // single 9 px line. A 30 px row gives y + 4, and a 16 px row gives y + 3.
                int textY = y + Math.max(0, (contentHeight() - (twoLines ? 22 : 9)) / 2);
                g.text(font, collapsed() ? "▶" : "▼", x + 4, contentYMiddle() - 4, 0xFFDDDDDD);
                int sx = x + ARROW_WIDTH + 2;
                g.fill(sx, contentYMiddle() - 5, sx + 10, contentYMiddle() + 5, setting.color);
                int textX = sx + 16;
                // The text ends 4 px before the toggle pill and never gets a negative width.
                int textWidth = Math.max(0, toggleLeft() - textX - 4);
                // Any style other than BOX is labelled as outline.
                String style = Component.translatable(setting.style == XRayConfig.EspStyle.BOX
                    ? "option.evdatra.esp_box"
                    : "option.evdatra.esp_outline").getString();
                if (setting.tracer) {
                    style += " + " + Component.translatable("label.evdatra.esp_tracer").getString();
                }
                String info = Component.translatable("label.evdatra.esp_group_info",
                    enabledCount(), mobs.size(), style).getString();
                if (twoLines) {
                    g.text(font, font.plainSubstrByWidth(name.getString(), textWidth), textX, textY, 0xFFFFFF55);
                    g.text(font, font.plainSubstrByWidth(info, textWidth), textX, textY + 13, 0xFFAAAAAA);
                } else {
                    String line = name.getString() + "  " + info;
                    g.text(font, font.plainSubstrByWidth(line, textWidth), textX, textY, 0xFFFFFF55);
                }

                boolean overToggle = hovered && overToggle(mouseX);
                drawToggle(g, setting.enabled, setting.color, overToggle);
                // Group headers show a tooltip anywhere on the row. Mob and item rows show one
                // only over their toggle.
                if (hovered) {
                    tooltip(g, Component.translatable(overToggle
                        ? "tooltip.evdatra.esp_group_toggle"
                        : "tooltip.evdatra.esp_group_open"), mouseX, mouseY);
                }
            }
        }

        public final class MobRow extends Row {

            private final EntityType<?> type;
            private final MobEspGroup group;
            final String id;
            final Component name;
            final List<ItemRow> items = new ArrayList<>();

            MobRow(EntityType<?> type, MobEspGroup group) {
                this.type = type;
                this.group = group;
                // The registry key in string form, for example "minecraft:item". It is the key in
                // config.mobEsp and the value itemEntityRow looks for.
                this.id = BuiltInRegistries.ENTITY_TYPE.getKey(type).toString();
                this.name = type.getDescription();
            }

            public String id() {
                return id;
            }

            public MobEspGroup group() {
                return group;
            }

            public boolean enabled() {
                // The config resolves this type's effective state, taking its group into account.
                return XRayConfigManager.get().espEnabled(id, group);
            }

            private boolean customized() {
                XRayConfig.MobEspSettings own = XRayConfigManager.get().mobEsp.get(id);
                // Customised means an override entry exists and has at least one value set. An
                // empty entry counts as inheriting.
                return own != null && !own.isEmpty();
            }

            boolean matches(String needle) {
                // Only the display name is lower-cased before the test. The id is searched exactly
                // as it is.
                return this.id.contains(needle) || this.name.getString().toLowerCase(Locale.ROOT).contains(needle);
            }

            public boolean hasItems() {
                return !items.isEmpty();
            }

            public List<ItemRow> items() {
                return Collections.unmodifiableList(items);
            }

            int enabledItems() {
                int n = 0;
                for (ItemRow item : items) {
                    if (item.enabled()) {
                        n++;
                    }
                }
                return n;
            }

            /**
             * With an empty needle, items show only in enabled-only mode and only if the item has
             * its own override set to true. The plain unfiltered list therefore never expands item
             * rows under the mob. With a needle, items that match are shown. In both cases
             * enabled-only also requires the effective state to be on.
             */
            List<ItemRow> visibleItems(String needle, boolean parentMatches) {
                if (items.isEmpty()) {
                    return List.of();
                }
                List<ItemRow> visible = new ArrayList<>();
                for (ItemRow item : items) {
                    boolean shown = needle.isEmpty()
                        ? enabledOnly && item.explicitlyEnabled()
                        : item.matches(needle);
                    if (shown && (!enabledOnly || item.enabled())) {
                        visible.add(item);
                    }
                }
                return visible;
            }

            public void openItems() {
                scroll = GuiLayout.scrollAmount(MobList.this);
                // Opens a new items-only screen with this screen as its parent.
                Mc.setScreen(MobList.this.minecraft, MobEspScreen.items(MobEspScreen.this));
            }

            /** A click on the arrow column of a row with items opens the item list. */
            @Override
            protected boolean primaryClick(double mouseX, double mouseY) {
                // The arrow column is INDENT + 2 px wide and only acts when the row has items.
                if (hasItems() && mouseX < contentX() + INDENT + 2) {
                    MobList.this.setSelected(this);
                    openItems();
                    return true;
                }
                return super.primaryClick(mouseX, mouseY);
            }

            @Override
            void toggle() {
                XRayConfig config = XRayConfigManager.get();
                // The target is the inverse of the effective state, not of any stored override.
                boolean target = !enabled();
                XRayConfig.MobEspSettings own = config.mobEsp.computeIfAbsent(id, k -> new XRayConfig.MobEspSettings());
                // Stores an override only when the target differs from the group's flag. Otherwise
                // it stores null so the row inherits again. For example, with the group on, the
                // first click stores false, and the next click targets true, which equals the
                // group's flag, so the override is cleared.
                own.enabled = target == config.espGroup(group).enabled ? null : target;
                // Removes entries left with nothing set, so a reverted row leaves no trace in
                // config.mobEsp.
                if (own.isEmpty()) {
                    config.mobEsp.remove(id);
                }
                XRayConfigManager.save();
                if (enabledOnly) {
                    MobList.this.filter(query);
                }
            }

            @Override
            void open() {
                scroll = GuiLayout.scrollAmount(MobList.this);
                Mc.setScreen(MobList.this.minecraft, new MobEspSettingsScreen(MobEspScreen.this, type));
            }

            /** Enter opens the settings; right opens the item list when there is one. */
            @Override
            protected boolean keyInput(ListEntry.Keys keys) {
                if (keys.selection()) {
                    open();
                    return true;
                }
                if (hasItems() && keys.right()) {
                    openItems();
                    return true;
                }
                return false;
            }

            @Override
            public Component getNarration() {
                // Reads the name, the id, the on/off state, and whether the settings are custom or
                // inherited from the group.
                return Component.literal(name.getString() + ", " + id + ", ").append(toggleLabel(enabled())).append(", ")
                    .append(Component.translatable(customized()
                        ? "label.evdatra.esp_custom"
                        : "label.evdatra.esp_from_group"));
            }

            @Override
            public void extractContent(GuiGraphicsExtractor g, int mouseX, int mouseY, boolean hovered, float delta) {
                Font font = MobList.this.minecraft.font;
                XRayConfig config = XRayConfigManager.get();
                // Mob rows are indented by INDENT to leave the arrow column free.
                int x = contentX() + INDENT;
                int y = contentY();
                boolean enabled = enabled();
                // The swatch and the pill use the effective colour, which may come from the group.
                int color = config.espColor(id, group);
                if (hasItems()) {
                    g.text(font, "▶", contentX() + 1, contentYMiddle() - 4, 0xFFDDDDDD);
                }
                if (enabled) {
                    GlassTheme.rowTint(g, x, y, contentRight(), contentBottom(), 0x38AE65);
                }

                boolean twoLines = contentHeight() >= 24;
                int textY = y + Math.max(0, (contentHeight() - (twoLines ? 22 : 9)) / 2);
                g.fill(x + 4, contentYMiddle() - 5, x + 14, contentYMiddle() + 5, color);
                if (config.espStyle(id, group) == XRayConfig.EspStyle.BOX) {
                    // The white frame marks the BOX style and sits 2 px outside the 10 px swatch.
                    g.outline(x + 2, contentYMiddle() - 7, 14, 14, 0xFFFFFFFF);
                }
                int textX = x + 22;
                int textWidth = Math.max(0, toggleLeft() - textX - 4);

                String source = Component.translatable(customized()
                    ? "label.evdatra.esp_custom"
                    : "label.evdatra.esp_from_group").getString();
                if (twoLines) {
                    g.text(font, font.plainSubstrByWidth(name.getString(), textWidth), textX, textY, 0xFFFFFFFF);
                    // The second line adds the source, the tracer and, for a row with items,
                    // "enabled/total" item counts. It is then cut to the available width.
                    String second = id + "  ·  " + source;
                    if (config.espTracer(id, group)) {
                        second += "  ·  " + Component.translatable("label.evdatra.esp_tracer").getString();
                    }
                    if (hasItems()) {
                        second += "  ·  " + Component.translatable("label.evdatra.esp_item_count",
                            enabledItems(), items.size()).getString();
                    }
                    g.text(font, font.plainSubstrByWidth(second, textWidth), textX, textY + 13, 0xFFAAAAAA);
                } else {
                    g.text(font, font.plainSubstrByWidth(name.getString() + "  " + id, textWidth), textX, textY, 0xFFFFFFFF);
                }

                boolean overToggle = hovered && overToggle(mouseX);
                drawToggle(g, enabled, color, overToggle);
                if (hovered && overToggle) {
                    tooltip(g, Component.translatable(hasItems()
                        ? "tooltip.evdatra.esp_item_entity_toggle"
                        : "tooltip.evdatra.esp_mob_toggle"), mouseX, mouseY);
                }
            }
        }

        public final class ItemRow extends Row {

            private final Item item;
            final String id;
            final Component name;
            private ItemStack icon;

            ItemRow(Item item) {
                this.item = item;
                // The id comes from the renderer, so it matches the keys the renderer looks up in
                // config.itemEsp.
                this.id = MobEspRenderer.itemId(item);
                this.name = Component.translatable(item.getDescriptionId());
            }

            public String id() {
                return id;
            }

            public boolean enabled() {
                return XRayConfigManager.get().itemEspEnabled(id);
            }

            private XRayConfig.MobEspSettings own() {
                return XRayConfigManager.get().itemEsp.get(id);
            }

            private boolean customized() {
                XRayConfig.MobEspSettings own = own();
                return own != null && !own.isEmpty();
            }

            boolean explicitlyEnabled() {
                XRayConfig.MobEspSettings own = own();
                // True only for an override that is exactly TRUE. An item that is enabled only by
                // inheritance does not count.
                return own != null && Boolean.TRUE.equals(own.enabled);
            }

            boolean matches(String needle) {
                // As with mobs, only the name is lower-cased. The id is searched exactly as given.
                return this.id.contains(needle) || this.name.getString().toLowerCase(Locale.ROOT).contains(needle);
            }

            /**
             * Cached once it is built. While the holder's components are unbound, EMPTY is
             * returned without caching, so later frames try again.
             */
            private ItemStack icon() {
                if (icon == null) {
                    Holder.Reference<Item> holder = item.builtInRegistryHolder();
                    if (!holder.areComponentsBound()) {
                        return ItemStack.EMPTY;
                    }
                    icon = new ItemStack(holder);
                }
                return icon;
            }

            @Override
            void toggle() {
                XRayConfig config = XRayConfigManager.get();
                // The target is the inverse of the effective state.
                boolean target = !enabled();
                XRayConfig.MobEspSettings own = config.itemEsp.computeIfAbsent(id, k -> new XRayConfig.MobEspSettings());
                // The inherited baseline is the effective state of the dropped-item entity. An
                // override is kept only when it differs from that state, and it is cleared when it
                // matches. An empty entry is then removed from config.itemEsp.
                own.enabled = target == config.espEnabled("minecraft:item", MobEspGroup.OBJECTS) ? null : target;
                if (own.isEmpty()) {
                    config.itemEsp.remove(id);
                }
                XRayConfigManager.save();
                if (enabledOnly) {
                    MobList.this.filter(query);
                }
            }

            @Override
            void open() {
                scroll = GuiLayout.scrollAmount(MobList.this);
                // Saves the scroll and opens the settings for this item, with this screen as
                // parent.
                Mc.setScreen(MobList.this.minecraft, new MobEspSettingsScreen(MobEspScreen.this, item));
            }

            @Override
            protected boolean keyInput(ListEntry.Keys keys) {
                // Item rows handle only the selection key. Left and right are passed on.
                if (keys.selection()) {
                    open();
                    return true;
                }
                return false;
            }

            @Override
            public Component getNarration() {
                // Works like the mob narration, except that the inherited source is the item
                // default, not the group.
                return Component.literal(name.getString() + ", " + id + ", ").append(toggleLabel(enabled())).append(", ")
                    .append(Component.translatable(customized()
                        ? "label.evdatra.esp_custom"
                        : "label.evdatra.esp_from_item"));
            }

            @Override
            public void extractContent(GuiGraphicsExtractor g, int mouseX, int mouseY, boolean hovered, float delta) {
                Font font = MobList.this.minecraft.font;
                XRayConfig config = XRayConfigManager.get();
                // Indented 20 px under the dropped-item row in the full list, and flush in
                // items-only mode, where no parent row is shown.
                int x = contentX() + (itemsOnly ? 0 : 20);
                int y = contentY();
                boolean enabled = enabled();
                int color = config.itemEspColor(id);
                if (enabled) {
                    GlassTheme.rowTint(g, x, y, contentRight(), contentBottom(), 0x38AE65);
                }

                boolean twoLines = contentHeight() >= 24;
                int textY = y + Math.max(0, (contentHeight() - (twoLines ? 22 : 9)) / 2);
                g.fill(x + 4, contentYMiddle() - 5, x + 14, contentYMiddle() + 5, color);
                if (config.itemEspStyle(id) == XRayConfig.EspStyle.BOX) {
                    g.outline(x + 2, contentYMiddle() - 7, 14, 14, 0xFFFFFFFF);
                }
                // Nothing is drawn while the icon is unavailable, and the text stays at x + 40
                // either way, so columns remain aligned.
                ItemStack stack = icon();
                if (!stack.isEmpty()) {
                    g.item(stack, x + 20, contentYMiddle() - 8);
                }
                int textX = x + 40;
                int textWidth = Math.max(0, toggleLeft() - textX - 4);
                String source = Component.translatable(customized()
                    ? "label.evdatra.esp_custom"
                    : "label.evdatra.esp_from_item").getString();
                if (twoLines) {
                    g.text(font, font.plainSubstrByWidth(name.getString(), textWidth), textX, textY, 0xFFFFFFFF);
                    // The second line shows the id, the source and, when a tracer is on, the
                    // tracer label.
                    String second = id + "  ·  " + source;
                    if (config.itemEspTracer(id)) {
                        second += "  ·  " + Component.translatable("label.evdatra.esp_tracer").getString();
                    }
                    g.text(font, font.plainSubstrByWidth(second, textWidth), textX, textY + 13, 0xFFAAAAAA);
                } else {
                    g.text(font, font.plainSubstrByWidth(name.getString() + "  " + id, textWidth), textX, textY, 0xFFFFFFFF);
                }

                boolean overToggle = hovered && overToggle(mouseX);
                drawToggle(g, enabled, color, overToggle);
                if (hovered && overToggle) {
                    tooltip(g, Component.translatable("tooltip.evdatra.esp_item_toggle"), mouseX, mouseY);
                }
            }
        }
    }
}
