package dev.evdatra.config;

import dev.evdatra.compat.Mc;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.SortedMap;
import java.util.TreeMap;
import java.util.function.Consumer;

import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.tags.TagKey;
import net.minecraft.world.level.block.Block;

/**
 * Resolves block-selection entries against the live registries.
 *
 * <p>An entry is either a {@linkplain BuiltInRegistries#BLOCK block id} (lowercase, namespaced, for
 * example {@code minecraft:diamond_ore}) or a block tag, written with a leading {@code #} (for example
 * {@code #minecraft:logs} or {@code #c:ores}). A tag entry that cannot be read yet resolves to nothing
 * rather than raising an error.
 */
public final class BlockSelection {
	/** Prefix that marks a block tag entry. */
	public static final String TAG_PREFIX = "#";

	/** Game ticks between re-reads of a block tag's live membership. */
	public static final int TAG_CHECK_TICKS = 20;

	private BlockSelection() {
	}

	/**
	 * Returns whether {@code entry} selects a tag rather than a single block.
	 *
	 * @param entry the selection entry, as stored in {@code visibleBlocks}
	 * @return {@code true} for a {@code #}-prefixed tag entry
	 */
	public static boolean isTag(String entry) {
		return entry != null && entry.startsWith(TAG_PREFIX);
	}

	/**
	 * Whether {@code block} belongs to the fixed common-blocks list: bulk, everyday terrain.
	 *
	 * @param block the block to classify; {@code null} is not common
	 * @return {@code true} when the block is on the common-blocks list
	 */
	public static boolean common(Block block) {
		// Compares by the registry key's "namespace:path" string, the same form as the entries in
		// COMMON_BLOCKS.
		return block != null && COMMON_BLOCKS.contains(BuiltInRegistries.BLOCK.getKey(block).toString());
	}

	/** The common-blocks category as namespaced ids; see {@link #common}. */
	public static final Set<String> COMMON_BLOCKS = Set.of("minecraft:stone", "minecraft:deepslate",
			"minecraft:dirt", "minecraft:grass_block", "minecraft:granite", "minecraft:diorite",
			"minecraft:andesite", "minecraft:tuff", "minecraft:netherrack", "minecraft:end_stone",
			"minecraft:sand", "minecraft:red_sand", "minecraft:sandstone", "minecraft:gravel",
			"minecraft:blackstone", "minecraft:basalt", "minecraft:bedrock", "minecraft:terracotta",
			"minecraft:water", "minecraft:lava");

	/**
	 * Whether {@code entries} selects anything by tag.
	 *
	 * @param entries selection entries, as stored in {@code visibleBlocks}
	 * @return {@code true} when any entry is a {@code #}-prefixed tag
	 */
	public static boolean hasTags(Collection<String> entries) {
		for (String entry : entries) {
			if (isTag(entry)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Normalizes a selection entry for storage, or rejects it.
	 *
	 * <p>The input is trimmed and lowercased; a tag keeps its {@code #} prefix. The rest must parse as an
	 * identifier. Anything else -- null, an empty id, an id with a trailing colon, or text that is not a
	 * valid identifier -- is {@code null} and should never become state.
	 *
	 * @param raw the entry as typed by the user
	 * @return the canonical entry, or {@code null} when it is not a usable id
	 */
	public static String normalize(String raw) {
		if (raw == null) {
			return null;
		}
		// Locale.ROOT keeps lowercasing independent of the user's default locale, so the same
		// input always yields the same entry.
		String s = raw.trim().toLowerCase(Locale.ROOT);
		// Tested after trimming, so " #c:ores" is still read as a tag.
		boolean tag = isTag(s);
		if (tag) {
			s = s.substring(TAG_PREFIX.length());
		}
		// Catches a bare "#", blank input and ids ending in ":" (such as "minecraft:") before the
		// parser sees them.
		if (s.isEmpty() || s.endsWith(":")) {
			return null;
		}
		// The same parser gates block and tag entries alike.
		Identifier id = Identifier.tryParse(s);
		// Storing the parsed id's own string form makes different spellings of one id equal as set
		// members.
		return id == null ? null : (tag ? TAG_PREFIX : "") + id;
	}

	/**
	 * Parses the tag key out of a tag entry.
	 *
	 * @param entry a {@code #}-prefixed tag entry
	 * @return the tag key, or {@code null} when {@code entry} is not a tag entry or its id is malformed
	 */
	public static TagKey<Block> tagKey(String entry) {
		// Neither trims nor lowercases; expects an entry already passed through normalize.
		if (!isTag(entry)) {
			return null;
		}
		Identifier id = Identifier.tryParse(entry.substring(TAG_PREFIX.length()));
		return id == null ? null : TagKey.create(Registries.BLOCK, id);
	}

	/**
	 * The blocks in {@code tag}.
	 *
	 * <p>An unbound tag is treated like an absent one: empty membership, not an exception.
	 *
	 * @return the tag's members; empty when the tag is absent or unbound
	 */
	public static List<Block> members(TagKey<Block> tag) {
		List<Block> blocks = new ArrayList<>();
		try {
			// An unbound tag throws mid-iteration; the catch drops any members gathered so far and
			// returns an empty list.
			for (Holder<Block> block : BuiltInRegistries.BLOCK.getTagOrEmpty(tag)) {
				blocks.add(block.value());
			}
		} catch (IllegalStateException unbound) {
			return List.of();
		}
		return blocks;
	}

	/**
	 * The blocks one selection entry currently stands for — a one-block list for a block entry, the
	 * tag's live membership for a {@code #} tag entry, empty when a tag does not resolve or a block id
	 * is unknown.
	 */
	public static List<Block> members(String entry) {
		if (isTag(entry)) {
			TagKey<Block> key = tagKey(entry);
			return key == null ? List.of() : members(key);
		}
		Block block = Mc.block(entry);
		// A failed block lookup yields an empty list, the same as an unresolved tag.
		return block == null ? List.of() : List.of(block);
	}

	/**
	 * Expands a set of selection entries to the blocks they currently denote.
	 *
	 * <p>A block entry contributes its block when the id is known; an unknown block id is reported through
	 * {@code unknownBlock}. A tag entry contributes every current member of the tag. Air blocks are
	 * removed from the result.
	 *
	 * @param entries      selection entries, as stored in {@code visibleBlocks}
	 * @param unknownBlock callback for each block id that did not resolve; may be {@code null}
	 * @return the distinct non-air blocks the entries denote
	 */
	public static Set<Block> resolve(Collection<String> entries, Consumer<String> unknownBlock) {
		// A set, so a block listed directly and also through a tag is counted once.
		Set<Block> blocks = new HashSet<>();
		for (String entry : entries) {
			if (isTag(entry)) {
				// An unresolved tag adds nothing and, unlike a block id, is not reported to
				// unknownBlock.
				blocks.addAll(members(entry));
			} else {
				Block block = Mc.block(entry);
				if (block != null) {
					blocks.add(block);
				} else if (unknownBlock != null) {
					unknownBlock.accept(entry);
				}
			}
		}
		// Runs after every entry is expanded, so air is dropped whether it came from a tag or a
		// direct id.
		blocks.removeIf(block -> block.defaultBlockState().isAir());
		return blocks;
	}

	/**
	 * The first of {@code entries} whose live tag contains {@code block}, or {@code null} when none does.
	 */
	public static String coveringTag(Collection<String> entries, Block block) {
		Holder<Block> holder = block.builtInRegistryHolder();
		// An unbound tag read counts as "covered by no tag", not an exception.
		try {
			for (String entry : entries) {
				TagKey<Block> key = tagKey(entry);
				// Block entries yield a null key and are skipped; when several tags cover the
				// block, iteration order decides which one is returned.
				if (key != null && holder.is(key)) {
					return entry;
				}
			}
		} catch (IllegalStateException unbound) {
			// An unbound tag ends the scan, so a later tag that would match is not consulted.
			return null;
		}
		return null;
	}

	/**
	 * Every block tag that has at least one non-air block, with its blocks, sorted by tag id.
	 *
	 * <p>Derived from each block's bound tags rather than from the registry's tag list, so a tag with no
	 * blocks is not listed.
	 *
	 * @return tag entry (with {@code #}) mapped to the blocks bound to it, in registry order
	 */
	public static SortedMap<String, List<Block>> allTags() {
		// Keyed by string, so "#c:..." tags sort before "#minecraft:..." ones.
		SortedMap<String, List<Block>> tags = new TreeMap<>();
		// An unbound tag read yields an empty result instead of an exception.
		try {
			for (Block block : BuiltInRegistries.BLOCK) {
				if (block.defaultBlockState().isAir()) {
					continue;
				}
				// Keys use the same "#namespace:path" form as normalized tag entries, so they can
				// be matched against stored selections.
				block.builtInRegistryHolder().tags().forEach(tag -> tags.computeIfAbsent(TAG_PREFIX + tag.location(), ignored -> new ArrayList<>()).add(block));
			}
		} catch (IllegalStateException unbound) {
			// One unbound read discards every tag collected so far.
			return new TreeMap<>();
		}
		return tags;
	}
}
