/*
 * Registers client chat commands that read and change the x-ray configuration, the highlight block
 * list, mob ESP settings, presets and debug switches, and report each result as a local chat
 * message. Tree builds one identical command subtree for each of two root literals. Handlers
 * change the config object from XRayConfigManager.get(). Settings that affect terrain rendering
 * then call XRayRenderController.apply(); the rest call XRayConfigManager.save(). Handlers return
 * Brigadier's int result: 1 or a count on success, 0 after a red failure message. Suggestion
 * providers parse the partly typed greedy argument to offer block ids and tags.
 */
package dev.evdatra.command;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.builder.RequiredArgumentBuilder;
import com.mojang.brigadier.suggestion.Suggestions;
import com.mojang.brigadier.suggestion.SuggestionsBuilder;

import dev.evdatra.XRayClient;
import dev.evdatra.compat.Mc;
import dev.evdatra.compat.RendererCompatibility;
import dev.evdatra.config.BlockSelection;
import dev.evdatra.config.XRayConfig;
import dev.evdatra.config.XRayConfigManager;
import dev.evdatra.debug.DebugMode;
import dev.evdatra.render.HighlightCache;
import dev.evdatra.render.StructureFinder;
import dev.evdatra.render.XRayRenderController;
import dev.evdatra.render.XRayState;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.concurrent.CompletableFuture;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.util.Mth;
import net.minecraft.world.level.block.Block;

/**
 * Holds only static members; the private constructor blocks instances.
 */
public final class XRayCommands {
    /**
     * Root literal of the primary command; help() prints the header with its own literal strings,
     * so renaming this does not change that header.
     */
    public static final String NAME = "evdatra";
    public static final String ALIAS = "bxray";

    /**
     * Cap on items printed by joinLimited; 75 items print as the first 60 plus a "more" note for
     * the other 15.
     */
    private static final int MAX_LISTED = 60;

    private XRayCommands() {
    }

    // Both roots share one subtree shape, so the aliases can never drift out of sync.
    public static <S> void register(CommandDispatcher<S> dispatcher) {
        // build() creates fresh builder objects on every call, so each root gets its own node tree
        // with the same shape.
        dispatcher.register(new Tree<S>().build(NAME));
        dispatcher.register(new Tree<S>().build(ALIAS));
    }

    /**
     * Generic over the dispatcher's source type. The literal and argument helpers pin that type to
     * S, so chained then/executes calls infer it without explicit type witnesses.
     */
    private static final class Tree<S> {
        LiteralArgumentBuilder<S> literal(String name) {
            return LiteralArgumentBuilder.literal(name);
        }

        <T> RequiredArgumentBuilder<S, T> argument(String name, ArgumentType<T> type) {
            return RequiredArgumentBuilder.argument(name, type);
        }

        /**
         * Typing only the root prints help for the root name actually used.
         */
        LiteralArgumentBuilder<S> build(String name) {
            LiteralArgumentBuilder<S> root = literal(name)
                    .executes(context -> help(name));

            root.then(literal("help").executes(context -> help(name)));
            root.then(literal("status").executes(context -> status()));

            // The current value is read when the command runs, not when the tree is built, so each
            // toggle flips the live setting.
            root.then(literal("toggle").executes(context -> setXRay(!config().enabled)));
            root.then(literal("on").executes(context -> setXRay(true)));
            root.then(literal("off").executes(context -> setXRay(false)));

            // Entry commands at the root pass highlight=false, so they edit the active preset's
            // visible-block set.
            addEntryCommands(root, false);

            // rename takes free text so names with spaces work without quotes.
            root.then(literal("preset")
                    .executes(context -> showPresets())
                    .then(argument("number", IntegerArgumentType.integer(1, XRayConfig.PRESET_COUNT))
                            .executes(context -> selectPreset(IntegerArgumentType.getInteger(context, "number") - 1)))
                    .then(literal("rename")
                            .then(argument("name", StringArgumentType.greedyString())
                                    .executes(context -> renamePreset(StringArgumentType.getString(context, "name")))))
                    .then(literal("reset").executes(context -> resetPreset())));

            // Brigadier rejects values outside 0–80 before setOpacity runs.
            root.then(literal("opacity")
                    .executes(context -> showOpacity())
                    .then(argument("percent", IntegerArgumentType.integer(0, 80))
                            .executes(context -> setOpacity(IntegerArgumentType.getInteger(context, "percent")))));

            // Water and lava change what terrain renders, so they re-apply the renderer instead of
            // only saving.
            root.then(toggle("water", "option.evdatra.water",
                    () -> config().showWater, v -> {
                        config().showWater = v;
                        XRayRenderController.apply();
                    }));
            root.then(toggle("lava", "option.evdatra.lava",
                    () -> config().showLava, v -> {
                        config().showLava = v;
                        XRayRenderController.apply();
                    }));
            // Fullbright is only persisted here; nothing is re-applied.
            root.then(toggle("fullbright", "message.evdatra.fullbright",
                    () -> config().fullbright, v -> {
                        config().fullbright = v;
                        XRayConfigManager.save();
                    }));

            root.then(toggle("cavefind", "message.evdatra.cave_find",
                    () -> config().caveFind, v -> {
                        // Refreshes renderer compatibility before the flag changes, the same order
                        // that setXRay and setWireframe use.
                        RendererCompatibility.refresh();
                        config().caveFind = v;
                        XRayRenderController.apply();
                    }));

            // A bare `wireframe` toggles it. `opacity` accepts 10–100 percent and stores it as a
            // fraction.
            LiteralArgumentBuilder<S> wireframe = literal("wireframe")
                    .executes(context -> setWireframe(!config().wireframe))
                    .then(literal("on").executes(context -> setWireframe(true)))
                    .then(literal("off").executes(context -> setWireframe(false)))
                    .then(literal("opacity")
                            .then(argument("percent", IntegerArgumentType.integer(10, 100))
                                    .executes(context -> {
                                        // Dividing by 100.0f keeps the fraction: 45 becomes 0.45,
                                        // and the reply rounds 0.45 × 100 back to 45.
                                        config().wireframeOpacity = IntegerArgumentType.getInteger(context, "percent") / 100.0f;
                                        XRayRenderController.apply();
                                        send(Component.translatable("option.evdatra.wireframe_opacity",
                                                Math.round(config().wireframeOpacity * 100.0f)));
                                        return 1;
                                    })));
            root.then(wireframe);

            // Bare `hidemobs` cycles to the next mode.
            LiteralArgumentBuilder<S> hideMobs = literal("hidemobs")
                    .executes(context -> setHideMobs(config().hideMobs.next()));
            // Adds one literal per enum constant, lower-cased with Locale.ROOT so the literal does
            // not depend on the system locale.
            for (XRayConfig.HideMobs mode : XRayConfig.HideMobs.values()) {
                hideMobs.then(literal(mode.name().toLowerCase(Locale.ROOT))
                        .executes(context -> setHideMobs(mode)));
            }
            root.then(hideMobs);

            // The highlight toggle node also carries entry subcommands (highlight=true) that edit
            // config().highlightBlocks, plus tracers and range.
            LiteralArgumentBuilder<S> highlight = toggle("highlight", "message.evdatra.highlight",
                    () -> config().highlightEnabled, v -> {
                        config().highlightEnabled = v;
                        XRayConfigManager.save();
                    });
            // Adds add/remove/list/clear under `highlight`, separate from the root-level ones for
            // the preset.
            addEntryCommands(highlight, true);
            highlight.then(toggle("tracers", "message.evdatra.tracers",
                    () -> config().tracersEnabled, v -> {
                        config().tracersEnabled = v;
                        XRayConfigManager.save();
                    }));
            // A range of 0 means the render distance.
            highlight.then(literal("range")
                    .executes(context -> showHighlightRange())
                    .then(literal("render").executes(context -> setHighlightRange(0)))
                    .then(argument("blocks", IntegerArgumentType.integer(XRayConfig.RANGE_STEP_BLOCKS, XRayConfig.MAX_RANGE_BLOCKS))
                            .executes(context -> setHighlightRange(IntegerArgumentType.getInteger(context, "blocks")))));
            // Attached only after all its children are added.
            root.then(highlight);

            // ESP settings are only saved; none of them calls XRayRenderController.apply().
            LiteralArgumentBuilder<S> esp = toggle("esp", "message.evdatra.esp",
                    () -> config().mobEspEnabled, v -> {
                        config().mobEspEnabled = v;
                        XRayConfigManager.save();
                    });
            esp.then(toggle("tracers", "message.evdatra.esp_tracers",
                    () -> config().mobEspTracersEnabled, v -> {
                        config().mobEspTracersEnabled = v;
                        XRayConfigManager.save();
                    }));
            esp.then(toggle("fullview", "message.evdatra.esp_full_view_distance",
                    () -> config().mobEspFullViewDistance, v -> {
                        config().mobEspFullViewDistance = v;
                        XRayConfigManager.save();
                    }));
            // In ESP range, `unlimited` stores 0. Brigadier limits numeric input to
            // RANGE_STEP_BLOCKS..MAX_RANGE_BLOCKS, and setEspRange then snaps it to the step.
            esp.then(literal("range")
                    .executes(context -> showEspRange())
                    .then(literal("unlimited").executes(context -> setEspRange(0)))
                    .then(argument("blocks", IntegerArgumentType.integer(XRayConfig.RANGE_STEP_BLOCKS, XRayConfig.MAX_RANGE_BLOCKS))
                            .executes(context -> setEspRange(IntegerArgumentType.getInteger(context, "blocks")))));
            root.then(esp);

            // A bare `tags` passes an empty search, which matches every tag because any string
            // contains "".
            root.then(literal("tags")
                    .executes(context -> listTags(""))
                    .then(argument("search", StringArgumentType.greedyString())
                            .executes(context -> listTags(StringArgumentType.getString(context, "search")))));
            // The tag name is greedy, so the rest of the line is one argument. showTag adds the #
            // if it is missing.
            root.then(literal("tag")
                    .then(argument("tag", StringArgumentType.greedyString())
                            .suggests((context, builder) -> suggestTags(builder))
                            .executes(context -> showTag(StringArgumentType.getString(context, "tag")))));

            // Each debug switch toggles when given no argument, and every debug action ends by
            // printing the full debug status.
            root.then(literal("debug")
                    .executes(context -> debugStatus())
                    .then(literal("on").executes(context -> setDebug(true)))
                    .then(literal("off").executes(context -> setDebug(false)))
                    .then(literal("bounds")
                            .executes(context -> setDebugBounds(!DebugMode.bounds()))
                            .then(literal("on").executes(context -> setDebugBounds(true)))
                            .then(literal("off").executes(context -> setDebugBounds(false))))
                    .then(literal("sections")
                            .executes(context -> setDebugSections(!DebugMode.sections()))
                            .then(literal("on").executes(context -> setDebugSections(true)))
                            .then(literal("off").executes(context -> setDebugSections(false))))
                    .then(literal("hud")
                            .executes(context -> setDebugHud(!DebugMode.hud()))
                            .then(literal("on").executes(context -> setDebugHud(true)))
                            .then(literal("off").executes(context -> setDebugHud(false))))
                    .then(literal("stats").executes(context -> debugStats()))
                    .then(literal("clear").executes(context -> clearDebug())));

            return root;
        }

        /**
         * Wires the four list commands to either the highlight set or the active preset's visible
         * set. The flag is captured by each lambda.
         */
        private void addEntryCommands(LiteralArgumentBuilder<S> parent, boolean highlight) {
            // Greedy arguments take several space-separated entries in one command.
            parent.then(literal("add")
                    .then(argument("blocks", StringArgumentType.greedyString())
                            .suggests((context, builder) -> suggestEntries(builder, highlight, true))
                            .executes(context -> add(highlight, StringArgumentType.getString(context, "blocks")))));
            // Removal suggestions come only from entries already in the chosen set.
            parent.then(literal("remove")
                    .then(argument("blocks", StringArgumentType.greedyString())
                            .suggests((context, builder) -> suggestEntries(builder, highlight, false))
                            .executes(context -> remove(highlight, StringArgumentType.getString(context, "blocks")))));
            // Lists the chosen set sorted, tags first.
            parent.then(literal("list").executes(context -> list(highlight)));
            // Empties the chosen set and reports how many entries it held.
            parent.then(literal("clear").executes(context -> clear(highlight)));
        }

        /**
         * Builds `name`, `name on` and `name off` nodes. The getter is read at execution time, so
         * the bare form always flips the current value.
         */
        private LiteralArgumentBuilder<S> toggle(String name, String messageKey, BooleanSupplier get, Consumer<Boolean> set) {
            return literal(name)
                    .executes(context -> setSwitch(messageKey, !get.getAsBoolean(), set))
                    .then(literal("on").executes(context -> setSwitch(messageKey, true, set)))
                    .then(literal("off").executes(context -> setSwitch(messageKey, false, set)));
        }
    }

    /**
     * Every handler reads the config through this call rather than a cached field.
     */
    private static XRayConfig config() {
        return XRayConfigManager.get();
    }

    private static void send(Component message) {
        // All feedback goes through here, to Mc.localChat with the client instance.
        Mc.localChat(Minecraft.getInstance(), message);
    }

    /**
     * Styles a copy, so the caller's component is not changed. Returns 0 as the Brigadier result
     * to mark failure.
     */
    private static int fail(Component message) {
        send(message.copy().withStyle(ChatFormatting.RED));
        return 0;
    }

    /**
     * Uses the game's own translation keys for on/off.
     */
    private static Component onOff(boolean value) {
        return Component.translatable(value ? "options.on" : "options.off");
    }

    /**
     * Applies the setter before confirming, so the message reflects the value just stored.
     */
    private static int setSwitch(String messageKey, boolean value, Consumer<Boolean> set) {
        set.accept(value);
        send(Component.translatable(messageKey, onOff(value)));
        return 1;
    }

    /**
     * Hide-mobs mode is persisted only; the reply shows the mode's translated name.
     */
    private static int setHideMobs(XRayConfig.HideMobs mode) {
        config().hideMobs = mode;
        XRayConfigManager.save();
        send(Component.translatable("option.evdatra.hide_mobs", Component.translatable(mode.key())));
        return 1;
    }

    /**
     * The flag is stored and applied even when x-ray is unsupported. Only the reply changes,
     * because XRayState.supported() is checked after apply().
     */
    private static int setXRay(boolean value) {
        RendererCompatibility.refresh();
        config().enabled = value;
        XRayRenderController.apply();
        send(XRayState.supported()
                ? Component.translatable("message.evdatra.xray", onOff(value))
                : Component.translatable("message.evdatra.unavailable"));
        return 1;
    }

    // The chosen list, by reference, so edits take effect immediately.
    private static Set<String> entries(boolean highlight) {
        // Returns the live set, not a copy, so add/remove/clear below change the config directly.
        return highlight ? config().highlightBlocks : config().getActiveVisibleBlocks();
    }

    /**
     * Names the highlight list with a fixed translated label and a preset by its user-given name.
     */
    private static Component target(boolean highlight) {
        return highlight ? Component.translatable("screen.evdatra.highlight")
                : Component.literal(config().getActivePreset().name);
    }

    // Highlight entries are only saved; x-ray entries are applied to the renderer.
    private static void entriesChanged(boolean highlight) {
        // One call after a batch of edits; x-ray edits re-apply rendering, highlight edits only
        // save.
        if (highlight) {
            XRayConfigManager.save();
        } else {
            XRayRenderController.apply();
        }
    }

    /**
     * Adds a tag's member count, so a tag with 12 members prints as the tag followed by " (12)".
     * Block ids are returned unchanged.
     */
    private static String describe(String entry) {
        return BlockSelection.isTag(entry)
                ? entry + " (" + BlockSelection.members(entry).size() + ")"
                : entry;
    }

    /**
     * A null level means no world is loaded, so tag membership cannot be resolved.
     */
    private static boolean inWorld() {
        return Minecraft.getInstance().level != null;
    }

    private static int add(boolean highlight, String input) {
        Set<String> entries = entries(highlight);
        List<String> added = new ArrayList<>();
        List<String> present = new ArrayList<>();
        List<String> invalid = new ArrayList<>();
        List<String> empty = new ArrayList<>();

        // Splits on runs of whitespace after trimming, so "stone   #logs" yields two tokens.
        for (String token : input.trim().split("\\s+")) {
            String entry = BlockSelection.normalize(token);
            // Block lookup is skipped for tags and for tokens that failed to normalize.
            Block block = entry == null || BlockSelection.isTag(entry) ? null : Mc.block(entry);
            // A tag is valid if its key resolves. A block is valid only if it exists and its
            // default state is not air.
            boolean valid = entry != null && (BlockSelection.isTag(entry)
                    ? BlockSelection.tagKey(entry) != null
                    : block != null && !block.defaultBlockState().isAir());

            if (!valid) {
                // Keeps the raw token rather than the normalized form, so the error shows what the
                // user typed.
                invalid.add(token);
            } else if (!entries.add(entry)) {
                present.add(entry);
            } else {
                added.add(describe(entry));
                // A tag with no members is still added, but it gets a yellow warning. The check
                // runs only in a world, because membership needs a loaded level.
                if (BlockSelection.isTag(entry) && inWorld() && BlockSelection.members(entry).isEmpty()) {
                    empty.add(entry);
                }
            }
        }

        // Applies or saves once for the whole batch, and only if something changed.
        if (!added.isEmpty()) {
            entriesChanged(highlight);
            send(Component.translatable("command.evdatra.added", target(highlight), String.join(", ", added)));
        }
        if (!present.isEmpty()) {
            send(Component.translatable("command.evdatra.present", target(highlight), String.join(", ", present)));
        }
        if (!empty.isEmpty()) {
            send(Component.translatable("command.evdatra.empty_tag", String.join(", ", empty)).withStyle(ChatFormatting.YELLOW));
        }
        // Any invalid token makes the command fail with 0, but the valid entries already added
        // stay in the set.
        if (!invalid.isEmpty()) {
            return fail(Component.translatable("command.evdatra.invalid", String.join(", ", invalid)));
        }
        // Returns the number added; input made only of duplicates returns 0 without a red message.
        return added.size();
    }

    private static int remove(boolean highlight, String input) {
        Set<String> entries = entries(highlight);
        List<String> removed = new ArrayList<>();
        List<String> missing = new ArrayList<>();

        for (String token : input.trim().split("\\s+")) {
            String entry = BlockSelection.normalize(token);
            // Tries the raw token first, so an entry can be removed exactly as listed even when
            // normalize would change it or return null.
            if (entries.remove(token) || (entry != null && entries.remove(entry))) {
                // Reports the normalized form when there is one.
                removed.add(entry != null ? entry : token);
            } else {
                missing.add(token);
            }
        }

        if (!removed.isEmpty()) {
            entriesChanged(highlight);
            send(Component.translatable("command.evdatra.removed", target(highlight), String.join(", ", removed)));
        }
        if (!missing.isEmpty()) {
            return fail(Component.translatable("command.evdatra.not_present", target(highlight), String.join(", ", missing)));
        }
        return removed.size();
    }

    private static int list(boolean highlight) {
        List<String> sorted = new ArrayList<>(entries(highlight));
        // The key is !isTag, and false sorts before true, so tags come first; ties sort
        // alphabetically.
        sorted.sort(Comparator.comparing((String entry) -> !BlockSelection.isTag(entry)).thenComparing(entry -> entry));

        if (sorted.isEmpty()) {
            send(Component.translatable("command.evdatra.list_empty", target(highlight)));
            // Returns 0 for an empty list, even though no failure message is sent.
            return 0;
        }
        send(Component.translatable("command.evdatra.list", target(highlight), sorted.size(),
                joinLimited(sorted.stream().map(XRayCommands::describe).toList())));
        return sorted.size();
    }

    private static int clear(boolean highlight) {
        // The size is taken before clearing so the reply can report how many were removed.
        int count = entries(highlight).size();
        entries(highlight).clear();
        // Runs even when the set was already empty, and the command returns 1 either way.
        entriesChanged(highlight);
        send(Component.translatable("command.evdatra.cleared", target(highlight), count));
        return 1;
    }

    private static int listTags(String search) {
        if (!inWorld()) {
            return fail(Component.translatable("command.evdatra.tags_no_world"));
        }
        // Lower-cased, with a leading # removed, so "#Logs" and "logs" search the same substring.
        String needle = search.trim().toLowerCase(Locale.ROOT);
        if (needle.startsWith("#")) {
            needle = needle.substring(1);
        }

        List<String> matches = new ArrayList<>();
        for (var tag : BlockSelection.allTags().entrySet()) {
            // Matches anywhere in the key, not only at the start; each hit shows its member count.
            if (tag.getKey().contains(needle)) {
                matches.add(tag.getKey() + " (" + tag.getValue().size() + ")");
            }
        }
        if (matches.isEmpty()) {
            // The failure echoes the user's trimmed search, not the stripped needle.
            return fail(Component.translatable("command.evdatra.tags_none", search.trim()));
        }
        send(Component.translatable("command.evdatra.tags", matches.size(), joinLimited(matches)));
        return matches.size();
    }

    private static int showTag(String input) {
        // Adds the # marker when absent, so "logs" and "#logs" both normalize as a tag.
        String entry = BlockSelection.normalize(input.trim().startsWith("#") ? input : "#" + input.trim());
        // Checks the tag's syntax before the world check, so a bad name is reported even outside a
        // world.
        if (entry == null || BlockSelection.tagKey(entry) == null) {
            return fail(Component.translatable("command.evdatra.invalid", input.trim()));
        }
        if (!inWorld()) {
            return fail(Component.translatable("command.evdatra.tags_no_world"));
        }

        // Drops air members, then sorts the registry ids as strings.
        List<String> blocks = BlockSelection.members(entry).stream()
                .filter(block -> !block.defaultBlockState().isAir())
                .map(block -> BuiltInRegistries.BLOCK.getKey(block).toString())
                .sorted()
                .toList();
        if (blocks.isEmpty()) {
            return fail(Component.translatable("command.evdatra.empty_tag", entry));
        }
        send(Component.translatable("command.evdatra.tag", entry, blocks.size(), joinLimited(blocks)));
        return blocks.size();
    }

    /**
     * Joins every item when there are 60 or fewer; otherwise joins the first 60 and adds a
     * translated "more" count.
     */
    private static String joinLimited(List<String> items) {
        if (items.size() <= MAX_LISTED) {
            return String.join(", ", items);
        }
        return String.join(", ", items.subList(0, MAX_LISTED))
                + ", " + Component.translatable("command.evdatra.more", items.size() - MAX_LISTED).getString();
    }

    // Brigadier suggests against the whole remaining input, so only the part
    // after the last space belongs to the entry being typed - showing the full
    // line would make every list entry wrong once you pass the first one.
    private static CompletableFuture<Suggestions> suggestEntries(SuggestionsBuilder builder, boolean highlight, boolean adding) {
        // Worked case: remaining "stone dia" has lastSpace 5, so suggestions start at offset
        // start+6 with token "dia". With no space, lastSpace is -1 and the whole remaining text is
        // the token.
        String remaining = builder.getRemaining();
        int lastSpace = remaining.lastIndexOf(' ');
        SuggestionsBuilder word = builder.createOffset(builder.getStart() + lastSpace + 1);
        String token = remaining.substring(lastSpace + 1).toLowerCase(Locale.ROOT);

        // Removal suggests only entries already in the chosen set.
        if (!adding) {
            for (String entry : entries(highlight)) {
                if (matches(entry, token)) {
                    word.suggest(entry);
                }
            }
            return word.buildFuture();
        }
        // Tags are offered when the token starts with # or is empty; blocks when it does not start
        // with #. An empty token therefore gets both.
        if (token.startsWith("#") || token.isEmpty()) {
            for (String tag : BlockSelection.allTags().keySet()) {
                if (matches(tag, token)) {
                    word.suggest(tag);
                }
            }
        }
        if (!token.startsWith("#")) {
            // Walks the whole block registry on each suggestion request, skipping air as add()
            // does.
            for (Block block : BuiltInRegistries.BLOCK) {
                if (block.defaultBlockState().isAir()) {
                    continue;
                }
                String id = BuiltInRegistries.BLOCK.getKey(block).toString();
                if (matches(id, token)) {
                    word.suggest(id);
                }
            }
        }
        return word.buildFuture();
    }

    private static CompletableFuture<Suggestions> suggestTags(SuggestionsBuilder builder) {
        // A tag takes a single value, so the whole remaining text is the token and the builder
        // needs no offset.
        String token = builder.getRemaining().toLowerCase(Locale.ROOT);
        for (String tag : BlockSelection.allTags().keySet()) {
            if (matches(tag, token)) {
                builder.suggest(tag);
            }
        }
        return builder.buildFuture();
    }

    // Also matches by bare name, without the namespace or the # marker.
    private static boolean matches(String entry, String token) {
        // An empty token matches everything, and a plain prefix match wins before the bare-name
        // check.
        if (token.isEmpty() || entry.startsWith(token)) {
            return true;
        }
        boolean tag = token.startsWith("#");
        String bare = tag ? token.substring(1) : token;
        // The bare-name check applies only within the same kind, so "#dia" never matches a block
        // id.
        if (tag != BlockSelection.isTag(entry)) {
            return false;
        }
        int colon = entry.indexOf(':');
        // Compares the text after the first colon. "minecraft:diamond_ore" matches "dia",
        // "#minecraft:logs" matches "#lo", and an entry without a colon fails here.
        return colon >= 0 && entry.substring(colon + 1).startsWith(bare);
    }

    /**
     * Numbers presets from 1 to match the `preset <number>` argument, marks the active one, and
     * shows each preset's visible-block count.
     */
    private static int showPresets() {
        XRayConfig config = config();
        List<String> names = new ArrayList<>();
        for (int i = 0; i < XRayConfig.PRESET_COUNT; i++) {
            names.add((i == config.activePreset ? "▶ " : "") + (i + 1) + " "
                    + config.presets.get(i).name + " (" + config.presets.get(i).visibleBlocks.size() + ")");
        }
        send(Component.translatable("command.evdatra.presets", String.join(", ", names)));
        return 1;
    }

    /**
     * Takes a 0-based index; the command subtracts 1 from the typed number.
     */
    private static int selectPreset(int index) {
        config().setActivePreset(index);
        XRayRenderController.apply();
        send(Component.translatable("message.evdatra.preset", config().getActivePreset().name));
        return 1;
    }

    /**
     * A name that is blank after trimming is rejected. A name that is too long is cut to
     * MAX_PRESET_NAME_LENGTH instead of rejected.
     */
    private static int renamePreset(String name) {
        String trimmed = name.trim();
        if (trimmed.isEmpty()) {
            return fail(Component.translatable("command.evdatra.invalid", name));
        }
        if (trimmed.length() > XRayConfig.MAX_PRESET_NAME_LENGTH) {
            trimmed = trimmed.substring(0, XRayConfig.MAX_PRESET_NAME_LENGTH);
        }
        config().getActivePreset().name = trimmed;
        XRayConfigManager.save();
        send(Component.translatable("message.evdatra.preset", trimmed));
        return 1;
    }

    private static int resetPreset() {
        // Resets the active preset. Its visible blocks may change, so rendering is re-applied
        // rather than only saved.
        config().resetPreset(config().activePreset);
        XRayRenderController.apply();
        send(Component.translatable("command.evdatra.preset_reset", config().getActivePreset().name));
        return 1;
    }

    private static int showOpacity() {
        // Stored as a fraction, shown as a rounded percent: 0.35 prints as 35.
        send(Component.translatable("option.evdatra.opacity", Math.round(config().terrainOpacity * 100.0f)));
        return 1;
    }

    /**
     * Reuses showOpacity to confirm the new value and to supply the return value 1.
     */
    private static int setOpacity(int percent) {
        config().terrainOpacity = percent / 100.0f;
        XRayRenderController.apply();
        return showOpacity();
    }

    // Snap to multiples of 8 between 8 and 512.
    private static int roundRange(int blocks) {
        int step = XRayConfig.RANGE_STEP_BLOCKS;
        // Rounds to the nearest step and clamps: with step 8, 100 becomes 12.5 steps, which rounds
        // to 13, giving 104.
        return Mth.clamp(Math.round((float) blocks / step) * step, step, XRayConfig.MAX_RANGE_BLOCKS);
    }

    private static Component blocks(int blocks) {
        return Component.translatable("command.evdatra.blocks", blocks);
    }

    /**
     * A stored 0 is shown as the render distance instead of a block count.
     */
    private static int showHighlightRange() {
        int range = config().highlightRangeBlocks;
        send(Component.translatable("option.evdatra.range",
                range == 0 ? Component.translatable("command.evdatra.render_distance") : blocks(range)));
        return 1;
    }

    private static int setHighlightRange(int blocks) {
        // 0 bypasses roundRange, which would otherwise clamp it up to one step.
        config().highlightRangeBlocks = blocks == 0 ? 0 : roundRange(blocks);
        XRayConfigManager.save();
        return showHighlightRange();
    }

    private static int showEspRange() {
        int range = config().mobEspRangeBlocks;
        send(Component.translatable("command.evdatra.esp_range",
                range == 0 ? Component.translatable("command.evdatra.unlimited") : blocks(range)));
        return 1;
    }

    private static int setEspRange(int blocks) {
        // Same as the highlight range: 0 means unlimited and is stored without rounding.
        config().mobEspRangeBlocks = blocks == 0 ? 0 : roundRange(blocks);
        XRayConfigManager.save();
        return showEspRange();
    }

    /**
     * Prints the switch states and counts first, then each recorded violation on its own red line.
     */
    private static int debugStatus() {
        send(Component.translatable("debug.evdatra.status",
                onOff(DebugMode.enabled()), onOff(DebugMode.bounds()),
                onOff(DebugMode.sections()), onOff(DebugMode.hud()),
                DebugMode.violations().size(), DebugMode.total()));
        for (String violation : DebugMode.violations()) {
            send(Component.literal("• " + violation).withStyle(ChatFormatting.RED));
        }
        return 1;
    }

    /**
     * Each debug setter reprints the full status, so the user sees the combined state after the
     * change.
     */
    private static int setDebug(boolean value) {
        DebugMode.setEnabled(value);
        return debugStatus();
    }

    private static int setDebugBounds(boolean value) {
        DebugMode.setBounds(value);
        return debugStatus();
    }

    private static int setDebugSections(boolean value) {
        DebugMode.setSections(value);
        return debugStatus();
    }

    private static int setDebugHud(boolean value) {
        DebugMode.setHud(value);
        return debugStatus();
    }

    private static int clearDebug() {
        DebugMode.clear();
        return debugStatus();
    }

    private static int debugStats() {
        // Highlight cache statistics need a loaded level, so outside a world this fails with the
        // same message as the tag commands.
        if (!inWorld()) {
            return fail(Component.translatable("command.evdatra.tags_no_world"));
        }
        HighlightCache.Stats stats = HighlightCache.stats(Minecraft.getInstance());
        send(Component.translatable("debug.evdatra.stats.highlight",
                onOff(stats.active()),
                stats.limited() ? blocks((int) Math.round(stats.range()))
                        : Component.translatable("command.evdatra.render_distance"),
                stats.viewChunks(), stats.scannedSections(), stats.queuedSections(),
                stats.sectionsWithHits(), stats.indexedPositions(), stats.veins()));
        send(Component.translatable("debug.evdatra.stats.highlight_scan",
                Math.round(stats.farthestScanned()),
                Component.literal(String.valueOf(stats.outsideSections()))
                        .withStyle(stats.outsideSections() > 0
                                ? ChatFormatting.RED : ChatFormatting.GREEN),
                stats.lastTickSections(), millis(stats.lastTickNanos()),
                millis(stats.maxTickNanos()),
                stats.drawnBoxes(), stats.drawnTracers()));

        // Structure statistics are printed only when the finder reports them as available.
        StructureFinder.Stats structures = StructureFinder.stats();
        send(structures.available()
                ? Component.translatable("debug.evdatra.stats.structures",
                        structures.found(), structures.centerX(), structures.centerZ(),
                        structures.radius(), structures.chunks(), millis(structures.scanNanos()),
                        structures.drawnBoxes())
                : Component.translatable("debug.evdatra.stats.structures_unavailable"));
        return 1;
    }

    private static String millis(long nanos) {
        // Worked case: 1,234,567 ns prints as "1.23". Locale.ROOT keeps a dot as the decimal
        // separator.
        return String.format(Locale.ROOT, "%.2f", nanos / 1_000_000.0);
    }

    private static int setWireframe(boolean value) {
        // Follows the same refresh, store, apply order as setXRay; the reply text comes from
        // XRayClient.
        RendererCompatibility.refresh();
        config().wireframe = value;
        XRayRenderController.apply();
        send(XRayClient.wireframeMessage(value));
        return 1;
    }

    private static int status() {
        XRayConfig config = config();
        // Shows the configured visible-block count next to the size of XRayState's current visible
        // set. Opacity is a percent, and x-ray is shown as unavailable when unsupported.
        send(Component.translatable("command.evdatra.status.xray",
                XRayState.supported() ? onOff(config.enabled) : Component.translatable("message.evdatra.unavailable"),
                config.getActivePreset().name,
                config.getActiveVisibleBlocks().size(),
                XRayState.get().visible().size(),
                Math.round(config.terrainOpacity * 100.0f),
                onOff(config.showWater), onOff(config.showLava)));
        send(Component.translatable("command.evdatra.status.other",
                onOff(config.fullbright), onOff(config.caveFind),
                Component.translatable(config.hideMobs.key())));
        send(Component.translatable("command.evdatra.status.wireframe",
                onOff(config.wireframe), Math.round(config.wireframeOpacity * 100.0f)));
        send(Component.translatable("command.evdatra.status.highlight",
                onOff(config.highlightEnabled), config.highlightBlocks.size(), onOff(config.tracersEnabled),
                config.highlightRangeBlocks == 0 ? Component.translatable("command.evdatra.render_distance")
                        : blocks(config.highlightRangeBlocks)));
        // A stored ESP range of 0 prints as unlimited.
        send(Component.translatable("command.evdatra.status.esp",
                onOff(config.mobEspEnabled), onOff(config.mobEspTracersEnabled),
                config.mobEspRangeBlocks == 0 ? Component.translatable("command.evdatra.unlimited")
                        : blocks(config.mobEspRangeBlocks)));
        return 1;
    }

    private static int help(String name) {
        // Uses the root that was typed, so `/bxray help` prints `/bxray` syntax lines.
        String prefix = "/" + name;
        send(Component.translatable("command.evdatra.help.header", "/evdatra", "/bxray").withStyle(ChatFormatting.GOLD));
        helpLine(prefix + " on | off | toggle", "command.evdatra.help.xray");
        helpLine(prefix + " add | remove <block|#tag …>", "command.evdatra.help.entries");
        helpLine(prefix + " list | clear", "command.evdatra.help.list");
        helpLine(prefix + " preset [1-3 | rename <name> | reset]", "command.evdatra.help.preset");
        helpLine(prefix + " opacity <0-80>", "command.evdatra.help.opacity");
        helpLine(prefix + " wireframe [on | off | opacity <10-100>]", "command.evdatra.help.wireframe");
        helpLine(prefix + " water | lava | fullbright | cavefind [on|off]", "command.evdatra.help.switches");
        helpLine(prefix + " hidemobs [off|walls|all]", "command.evdatra.help.hide_mobs");
        helpLine(prefix + " highlight [on|off | add | remove | list | clear | tracers | range]", "command.evdatra.help.highlight");
        helpLine(prefix + " esp [on|off | tracers | fullview | range]", "command.evdatra.help.esp");
        helpLine(prefix + " tags [search] | tag <#tag>", "command.evdatra.help.tags");
        helpLine(prefix + " status", "command.evdatra.help.status");
        return 1;
    }

    /**
     * Each help line is the yellow syntax, a dark gray dash, then the gray translated description.
     */
    private static void helpLine(String syntax, String descriptionKey) {
        MutableComponent line = Component.literal(syntax).withStyle(ChatFormatting.YELLOW);
        send(line.append(Component.literal(" – ").withStyle(ChatFormatting.DARK_GRAY))
                .append(Component.translatable(descriptionKey).withStyle(ChatFormatting.GRAY)));
    }
}
