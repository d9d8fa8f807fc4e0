package dev.evdatra.config;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;
import java.util.Set;

import org.junit.jupiter.api.Test;

class PresetTransferTest {
    private static String reason(String text) {
        return ((PresetTransfer.Failure) PresetTransfer.parse(text)).reason();
    }

    @Test
    void exportedPresetImportsBackAndBadEntriesAreCounted() {
        XRayConfig.XRayPreset preset = new XRayConfig.XRayPreset("Ores\u0007 of a rather long name, cut at 32",
                Set.of("minecraft:diamond_ore", "#c:ores"));
        String text = PresetTransfer.export(preset).replace("\"#c:ores\"", "\"#c:ores\", \"Minecraft:Diamond_Ore\", 7, \"nonsense:block\"");
        PresetTransfer.Imported imported = (PresetTransfer.Imported) PresetTransfer.parse(text);
        assertEquals("Ores of a rather long name, cut", imported.name());
        assertEquals(Set.of("minecraft:diamond_ore", "#c:ores"), imported.blocks());
        assertEquals(List.of(1, 1), List.of(imported.skippedInvalid(), imported.skippedUnknown()));
    }

    @Test
    void textThatIsNoUsablePresetIsRefusedWithItsReason() {
        assertEquals("empty", reason("  "));
        assertEquals("too_large", reason(" ".repeat(PresetTransfer.MAX_INPUT_LENGTH) + "{"));
        assertEquals("not_preset", reason("hello"));
        assertEquals("not_preset", reason("{\"blocks\": []}"));
        assertEquals("not_preset", reason("{" + "[".repeat(100_000)));
        assertEquals("invalid", reason("{\"evdatra_preset\": 1.5, \"blocks\": []}"));
        assertEquals("newer_version", reason("{\"evdatra_preset\": 2, \"blocks\": []}"));
        assertEquals("invalid", reason("{\"evdatra_preset\": 1, \"name\": 3, \"blocks\": []}"));
        assertEquals("invalid", reason("{\"evdatra_preset\": 1}"));
    }
}
