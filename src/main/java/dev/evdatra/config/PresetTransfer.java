package dev.evdatra.config;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import dev.evdatra.compat.Mc;

import java.util.LinkedHashSet;
import java.util.Set;

/**
 * File format for a single {@linkplain XRayConfig.XRayPreset preset}, so a preset can be shared.
 *
 * <p>Versioned and self-identifying ({@code evdatra_preset}): a payload that is not one of ours is
 * rejected outright rather than half-imported. Imports touch only a preset's name and visible blocks.
 * Block entries are tokens ({@link BlockSelection}); block ids unknown to the current installation are
 * dropped and counted.
 */
public final class PresetTransfer {
	/** Payload discriminator, checked before anything else is believed about the file. */
	public static final String MARKER = "evdatra_preset";

	/** Highest format revision this build reads; newer files are refused, not guessed at. */
	public static final int FORMAT_VERSION = 1;

	/** Inputs longer than this are rejected before parsing. */
	public static final int MAX_INPUT_LENGTH = 1024 * 1024;

	/** Block arrays with more entries than this are rejected. */
	public static final int MAX_ENTRIES = 20_000;

	private PresetTransfer() {
	}

	/**
	 * Outcome of {@link #parse}: a validated payload, or the reason none could be made. Parsing never
	 * throws, so callers branch on the variant instead of catching.
	 */
	public sealed interface Result permits Imported, Failure {
	}

	/** A validated payload, split into what may change on apply (name, blocks) and what was dropped on the way in. */
	public record Imported(String name, Set<String> blocks, int skippedInvalid, int skippedUnknown) implements Result {
	}

	/**
	 * Why a payload could not be imported. The translation key is
	 * {@code message.evdatra.preset_import.<reason>}.
	 */
	public record Failure(String reason, Object... args) implements Result {
		public String key() {
			return "message.evdatra.preset_import." + reason;
		}
	}

	/**
	 * Serializes a preset to its file form.
	 *
	 * @param preset the preset to export; entries are written as stored
	 * @return the file content
	 */
	public static String export(XRayConfig.XRayPreset preset) {
		JsonObject object = new JsonObject();
		// The marker's value is the format revision, checked on parse.
		object.addProperty(MARKER, FORMAT_VERSION);
		object.addProperty("name", preset.name);
		JsonArray blocks = new JsonArray();
		if (preset.visibleBlocks != null) {
			for (String token : preset.visibleBlocks) {
				// Null entries are left out of the file.
				if (token != null) {
					blocks.add(token);
				}
			}
		}
		object.add("blocks", blocks);
		return object.toString();
	}

	/**
	 * Parses and validates a file. Never throws: malformed input of any depth (deep nesting can
	 * overflow the parser's stack) becomes {@link Failure}({@code "not_preset"}) like any other
	 * garbage. Unknown fields are ignored; entries are normalized through
	 * {@link BlockSelection#normalize}. Entries that fail normalization are counted in
	 * {@code skippedInvalid}; block ids unknown to this installation are dropped and counted in
	 * {@code skippedUnknown}.
	 *
	 * @param text the file content
	 * @return the validated payload, or why it was refused
	 */
	public static Result parse(String text) {
		try {
			return parseUnchecked(text);
		} catch (RuntimeException | StackOverflowError ignored) {
			return new Failure("not_preset");
		}
	}

	private static Result parseUnchecked(String text) {
		if (text == null || text.isBlank()) {
			return new Failure("empty");
		}
		// Measured in UTF-16 units before stripping or parsing, which bounds parser work at
		// 1,048,576 characters.
		if (text.length() > MAX_INPUT_LENGTH) {
			return new Failure("too_large");
		}
		text = text.strip();
		// Cheap rejection of non-object text before the full JSON parse.
		if (!text.startsWith("{")) {
			return new Failure("not_preset");
		}

		JsonElement parsed = JsonParser.parseString(text);
		if (!parsed.isJsonObject()) {
			return new Failure("not_preset");
		}
		JsonObject object = parsed.getAsJsonObject();
		JsonElement marker = object.get(MARKER);
		if (!(marker instanceof JsonPrimitive version) || !version.isNumber()) {
			return new Failure("not_preset");
		}
		double value = version.getAsDouble();
		// Rejects 1.5, 0, negatives, NaN and infinities; checked before the version ceiling, so
		// 2.5 is invalid rather than newer.
		if (!Double.isFinite(value) || value != Math.rint(value) || value < 1) {
			return new Failure("invalid");
		}
		// A whole number above FORMAT_VERSION, such as 2, is refused as newer.
		if (value > FORMAT_VERSION) {
			return new Failure("newer_version");
		}

		String name = null;
		JsonElement nameElement = object.get("name");
		// An absent or JSON-null name leaves name null, so apply keeps the slot's current name.
		if (nameElement != null && !nameElement.isJsonNull()) {
			if (!(nameElement instanceof JsonPrimitive nameValue) || !nameValue.isString()) {
				return new Failure("invalid");
			}
			// Can still be null when the name held only control characters or whitespace.
			name = sanitizeName(nameValue.getAsString());
		}

		JsonElement blocksElement = object.get("blocks");
		if (blocksElement == null || !blocksElement.isJsonArray()) {
			return new Failure("invalid");
		}
		JsonArray array = blocksElement.getAsJsonArray();
		// Checked before any entry is normalized; exactly 20,000 entries pass.
		if (array.size() > MAX_ENTRIES) {
			return new Failure("too_large");
		}

		// Keeps file order; entries that normalize to the same token, such as "Minecraft:Stone"
		// and "minecraft:stone", are kept once and not counted as skipped.
		Set<String> blocks = new LinkedHashSet<>();
		int skippedInvalid = 0;
		int skippedUnknown = 0;
		for (JsonElement element : array) {
			String token = element instanceof JsonPrimitive entry && entry.isString()
					? BlockSelection.normalize(entry.getAsString())
					: null;
			if (token == null) {
				skippedInvalid++;
			} else if (!BlockSelection.isTag(token) && Mc.block(token) == null) {
				skippedUnknown++;
			} else {
				blocks.add(token);
			}
		}
		return new Imported(name, blocks, skippedInvalid, skippedUnknown);
	}

	/**
	 * Strips control characters and caps the length at 32 code units, never splitting a surrogate
	 * pair. Null when nothing remains after trimming.
	 */
	static String sanitizeName(String raw) {
		StringBuilder clean = new StringBuilder();
		// isISOControl drops C0 controls, DEL and C1 controls.
		raw.codePoints().filter(cp -> !Character.isISOControl(cp)).forEach(clean::appendCodePoint);
		String result = clean.toString().trim();
		if (result.isEmpty()) {
			return null;
		}
		if (result.length() > XRayConfig.MAX_PRESET_NAME_LENGTH) {
			int end = XRayConfig.MAX_PRESET_NAME_LENGTH;
			// The cap is in UTF-16 units; when unit 32 is a high surrogate, cutting at 31 keeps
			// the pair whole. A 40-unit name with an emoji starting at index 31 ends up 31 units
			// long.
			if (Character.isHighSurrogate(result.charAt(end - 1))) {
				end--;
			}
			// Trimmed again because the cut can leave trailing spaces.
			result = result.substring(0, end).trim();
		}
		return result;
	}

	/**
	 * Writes the payload into a slot, replacing its name (when the file carried one) and visible
	 * blocks. Everything else on the slot is untouched.
	 *
	 * @param config   the config that owns the preset
	 * @param slot     target slot index
	 * @param imported a payload returned by {@link #parse}
	 */
	public static void apply(XRayConfig config, int slot, Imported imported) {
		// slot must be a valid index into config.presets.
		XRayConfig.XRayPreset preset = config.presets.get(slot);
		if (imported.name() != null) {
			preset.name = imported.name();
		}
		// Copied into a new set, so the preset does not share the Imported record's set.
		preset.visibleBlocks = new LinkedHashSet<>(imported.blocks());
	}
}
