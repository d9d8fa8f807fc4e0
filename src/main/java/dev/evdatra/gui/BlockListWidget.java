package dev.evdatra.gui;

import dev.evdatra.config.BlockSelection;
import dev.evdatra.config.XRayConfig;
import dev.evdatra.config.XRayConfigManager;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.function.BiConsumer;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Block;

/**
 * The selectable list – every block plus every tag. Once a tag is ticked,
 * every block carrying that tag is selected along.
 *
 * <p>Each row shows a checkbox, icon, name and block/tag id; the highlight
 * list also shows a color swatch at the right edge.
 */
public final class BlockListWidget extends SelectionList<BlockListWidget.Row> {
	public static final int ROW_HEIGHT = 36;

	/** Compact rows for sub-lists inside popups. */
	public static final int COMPACT_ROW_HEIGHT = 28;

    private static final int ROW_INSET = 12;

    /**
     * The rightmost 22 pixels of a row are the swatch. primaryClick uses the same width to decide
     * between opening the color picker and toggling the checkbox.
     */
    private static final int COLOR_AREA = 22;

    private final List<Row> blocks = new ArrayList<>();
    /** Cached, because collecting the tag members is not free. */
    private final Map<String, Row> tags = new LinkedHashMap<>();
    private final Runnable changed;
    /** To which set a click toggles: the X-Ray selection or the highlight set. */
    private final boolean highlight;
    private final BiConsumer<String, Component> openColor;

    public BlockListWidget(Minecraft minecraft, int width, int height, int top, Runnable changed) {
        this(minecraft, width, height, top, changed, false);
    }

    public BlockListWidget(Minecraft minecraft, int width, int height, int top, Runnable changed, boolean highlight) {
        this(minecraft, width, height, top, changed, highlight, ROW_HEIGHT);
    }

    public BlockListWidget(Minecraft minecraft, int width, int height, int top, Runnable changed, boolean highlight,
                           int rowHeight) {
        this(minecraft, width, height, top, changed, highlight, rowHeight, null);
    }

    public BlockListWidget(Minecraft minecraft, int width, int height, int top, Runnable changed, boolean highlight,
                           int rowHeight, BiConsumer<String, Component> openColor) {
        super(minecraft, width, height, top, rowHeight);
        this.changed = changed;
        this.highlight = highlight;
        // The color callback is kept only for the highlight list, so every openColor != null check
        // below also means "this is the highlight list".
        this.openColor = highlight ? openColor : null;

        for (Block block : BuiltInRegistries.BLOCK) {
            // Air has no face to X-Ray – it would only clutter the list.
            if (!block.defaultBlockState().isAir()) {
                blocks.add(new Row(block));
            }
        }
        // Sorted by display name, lower-cased with Locale.ROOT so the order does not depend on the
        // system language.
        blocks.sort(Comparator.comparing(row -> row.name.getString().toLowerCase(Locale.ROOT)));

        // Tag rows are built once here; filter() only adds missing selected tags later.
        BlockSelection.allTags().forEach((tag, members) -> tags.put(tag, new Row(tag, members)));
    }

    @Override
    public int getRowWidth() {
        return listWidth() - ROW_INSET * 2;
    }

    /**
     * Shows matching rows: selected tags first, then matching blocks, then the
     * other matching tags. A query starting with {@code #} lists only tags.
     * With {@code selectedOnly}, only checked entries and blocks covered by a
     * checked tag are shown.
     */
    public void filter(String query, boolean selectedOnly) {
        String needle = query.toLowerCase(Locale.ROOT).trim();
        boolean tagsOnly = needle.startsWith("#");
        // "#iron" becomes "iron" for tags. Tag ids still contain the '#', so a needle like
        // "#minecraft:iron" would no longer match after stripping, but "minecraft:iron" does.
        String tagNeedle = tagsOnly ? needle.substring("#".length()) : needle;

        // A selected tag may no longer be represented in the cache – put it
        // back, otherwise the checked tag is not visible and thus not
        // deselectable.
        for (String selection : selectedEntries()) {
            if (BlockSelection.isTag(selection) && !tags.containsKey(selection)) {
                // A placeholder with no members. It shows "0 blocks", no icon and is never marked
                // common, but it can still be unticked.
                tags.put(selection, new Row(selection, List.of()));
            }
        }

        List<Row> kept = new ArrayList<>();
        List<Row> others = new ArrayList<>();
        for (Row tag : tags.values()) {
            if (!tag.matches(tagNeedle)) {
                continue;
            }
            if (tag.selected()) {
                kept.add(tag);
            } else if (!selectedOnly && !needle.isEmpty()) {
                others.add(tag);
            }
        }
        if (!tagsOnly) {
            for (Row block : blocks) {
                // Selected = checked directly or via tag.
                if (selectedOnly && !block.selected() && block.coveringTag() == null) {
                    continue;
                }
                if (block.matches(needle)) {
                    kept.add(block);
                }
            }
        }
        // Unselected tags go last, so matching blocks are not pushed below the long tag list.
        kept.addAll(others);
        // The scroll is read before the refill, because replaceEntries may reset it.
        double scroll = GuiLayout.scrollAmount(this);
        replaceEntries(kept);
        // Keep the scroll position across the refill.
        setScrollAmount(scroll);
    }

    /** The set the click toggles: X-Ray selection or highlight set. */
    private Set<String> selectedEntries() {
        XRayConfig config = XRayConfigManager.get();
        return highlight ? config.highlightBlocks : config.getActiveVisibleBlocks();
    }

    public final class Row extends ListEntry<Row> {
        private final String id;
        private final Component name;
        private final Block block;
        private final List<Block> members;
        private final boolean common;

        private ItemStack icon;

        Row(Block block) {
            this.block = block;
            this.id = BuiltInRegistries.BLOCK.getKey(block).toString();
            this.name = block.getName();
            this.members = List.of();
            this.common = BlockSelection.common(block);
        }

        Row(String tag, List<Block> members) {
            this.block = null;
            this.id = tag;
            // A copy, so later changes to the list passed in cannot change this row's members or
            // its count.
            this.members = List.copyOf(members);
            this.name = tagName(tag);
            // A tag counts as common if any one of its members is, so the warning also shows on
            // tags.
            this.common = this.members.stream().anyMatch(BlockSelection::common);
        }

        boolean isTag() {
            return block == null;
        }

        boolean matches(String needle) {
            return id.contains(needle) || name.getString().toLowerCase(Locale.ROOT).contains(needle);
        }

        private ItemStack icon() {
            if (icon == null) {
                // The first member of a tag may itself have no item – use the
                // first one that has, otherwise the tag row shows an empty icon.
                Block shown = block;
                if (shown == null) {
                    for (Block member : members) {
                        if (member.asItem() != Items.AIR) {
                            shown = member;
                            break;
                        }
                    }
                    if (shown == null) {
                        // A tag without any member that has an item caches EMPTY, so the search is
                        // not repeated every frame.
                        return icon = ItemStack.EMPTY;
                    }
                }
                // Ensure the item is bound before using the shared holder.
                Holder.Reference<Item> item = shown.asItem().builtInRegistryHolder();
                // EMPTY is returned but not cached while components are unbound, so the icon is
                // tried again on a later frame.
                if (!item.areComponentsBound()) {
                    return ItemStack.EMPTY;
                }
                icon = new ItemStack(item);
            }
            return icon;
        }

        /** Whether it is checked directly. */
        boolean selected() {
            return selectedEntries().contains(id);
        }

        /** A checked tag by whom this block is covered, otherwise {@code null}. */
        String coveringTag() {
            return block == null ? null : BlockSelection.coveringTag(selectedEntries(), block);
        }

        /** Checkbox – a tag covers all members immediately. */
        void toggle() {
            // #remove returns false if it wasn't there – then it gets added.
            Set<String> selected = selectedEntries();
            // The same set is changed in place, so the change is visible through the config at
            // once. changed then lets the owner react.
            if (!selected.remove(id)) {
                selected.add(id);
            }
            changed.run();
        }

        private boolean ownColor() {
            return XRayConfigManager.get().highlightBlockColors.containsKey(id);
        }

        private int color() {
            XRayConfig config = XRayConfigManager.get();
            // Only blocks fall back to a tag's color: the first checked key in
            // highlightBlockColors that covers the block, otherwise the block's own id. A tag row
            // always uses its own id.
            if (block != null && !ownColor()) {
                // A block without its own color shows the color of its tag.
                String tag = BlockSelection.coveringTag(config.highlightBlockColors.keySet(), block);
                return config.highlightColor(tag != null ? tag : id);
            }
            return config.highlightColor(id);
        }

        @Override
        public Component getNarration() {
            String swatch = openColor == null ? ""
                    : ", " + Component.translatable(ownColor()
                    ? "label.evdatra.highlight_own_color" : "label.evdatra.highlight_global_color").getString();
            String kind = isTag() ? ", " + Component.translatable("label.evdatra.tag_blocks", members.size()).getString() : "";
            String via = coveringTag();
            String state = selected() ? ", selected" : via != null
                    ? ", selected via " + via : ", not selected";

            String warning = common ? ", " + Component.translatable("label.evdatra.common_block").getString() : "";

            return Component.literal(name.getString() + ", " + id + kind + state + swatch + warning);
        }

        @Override
        public void extractContent(GuiGraphicsExtractor g, int mouseX, int mouseY, boolean hovered, float partialTick) {
            int left = contentX();
            int top = contentY();
            // Centers the two text lines as a 22-pixel block (name, then meta 13 pixels lower).
            // Rows shorter than that are pinned to the top.
            int nameY = top + Math.max(0, (contentHeight() - 22) / 2);

            boolean directly = selected();
            // A direct tick takes priority, so the tag hint and the "via" text appear only for
            // blocks that are not ticked themselves.
            String viaTag = directly ? null : coveringTag();
            if (directly) {
                GlassTheme.rowTint(g, left, top, contentRight(), contentBottom(), GlassTheme.ACCENT);
            }

            int boxY = top + (contentHeight() - 14) / 2;
            GlassTheme.checkbox(g, minecraft.font, left + 4, boxY, 14, directly, hovered);
            if (viaTag != null) {
                // A tag covers this block: a tick as a hint why it is selected.
                g.text(minecraft.font, "✔", left + 4
                        + (14 - minecraft.font.width("✔")) / 2 + 1, boxY + 3, GlassTheme.TEXT_MUTED, false);
            }

            ItemStack stack = icon();
            if (!stack.isEmpty()) {
                g.item(stack, left + 15 + 12, top + (contentHeight() - 16) / 2);
            }

            // The text column starts 50 pixels in. Subtracting 56 leaves a small right margin, and
            // the swatch area is reserved only in the highlight list.
            int textAvailable = contentWidth() - 56 - (openColor != null ? COLOR_AREA : 0);
            String meta = isTag()
                    ? id + "  ·  " + Component.translatable("label.evdatra.tag_blocks", members.size()).getString()
                    : id;
            if (viaTag != null) {
                meta += "  ·  " + Component.translatable("label.evdatra.via_tag", viaTag).getString();
            }
            if (openColor != null) {
                // A fixed swatch at the right edge.
                int swatchLeft = contentRight() - COLOR_AREA + 5;
                int swatchTop = contentYMiddle() - 6;
                int swatch = 12;
                boolean own = ownColor();
                if (own) {
                    g.outline(swatchLeft - 2, swatchTop - 2, swatch + 4, swatch + 4, 0xFFFFFFFF);
                } else if (hovered) {
                    g.outline(swatchLeft - 2, swatchTop - 2, swatch + 4, swatch + 4, 0xFF888888);
                }
                g.fill(swatchLeft, swatchTop, swatchLeft + swatch, swatchTop + swatch, color());
                // Also name an own color in text.
                if (own) {
                    meta += "  ·  " + Component.translatable("label.evdatra.highlight_own_color").getString();
                }
            }

            // The name is cut to the available width rather than wrapped, so it never runs into
            // the swatch.
            g.text(minecraft.font, minecraft.font.plainSubstrByWidth(name.getString(), textAvailable), left + 50, nameY, GlassTheme.TEXT);
            if (common) {
                meta = "⚠ " + Component.translatable("label.evdatra.common_block").getString() + "  ·  " + meta;
            }

            g.text(minecraft.font, minecraft.font.plainSubstrByWidth(meta, textAvailable), left + 50, nameY + 13,
                    common ? 0xFFFFB84D : GlassTheme.TEXT_MUTED);
        }

        @Override
        protected boolean primaryClick(double mouseX, double mouseY) {
            BlockListWidget.this.setSelected(this);
            // The row is selected first in both cases, so keyboard focus follows the click whether
            // it hits the swatch or the checkbox.
            if (openColor != null && mouseX >= contentRight() - COLOR_AREA) {
                openColor.accept(id, name);
            } else {
                toggle();
            }

            return true;
        }

        @Override
        protected boolean keyInput(ListEntry.Keys keys) {
            if (keys.selection()) {
                toggle();
                return true;
            }

            // In the highlight list the right arrow opens the color picker, the keyboard
            // counterpart of clicking the swatch.
            if (openColor != null && keys.right()) {
                openColor.accept(id, name);
                return true;
            }

            return false;
        }
    }

    /**
     * The translated name of a tag entry such as "#minecraft:iron_ores" –
     * the entry itself when no translation exists.
     */
    public static Component tagName(String tag) {
        // Strips the '#'. A tag without a namespace counts as minecraft, because indexOf returns
        // -1 and the value becomes the whole path.
        String path = tag.substring("#".length());
        int colon = path.indexOf(':');
        String namespace = colon < 0 ? "minecraft" : path.substring(0, colon);
        String value = path.substring(colon + 1);

        // Both '/' and ':' end up as dots. "#minecraft:iron_ores" becomes
        // "tag.block.minecraft.iron_ores" and "#c:ores/iron" becomes "tag.block.c.ores.iron".
        String key = "tag.block." + (namespace + "." + value).replace('/', '.');
        return Component.translatableWithFallback(key, tag);
    }
}
