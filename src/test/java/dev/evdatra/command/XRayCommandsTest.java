/*
 * Types X-Ray chat commands into one game booted for the class, and checks the chat lines each
 * command adds and the config fields it changes. The say helper counts the chat lines before the
 * command and returns only the new ones, so each assertion sees the reply to a single command. The
 * tests share the game and its config, so some put back what they change, such as switching to
 * preset 1 again or restoring the level.
 */
package dev.evdatra.command;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.evdatra.config.XRayConfig;
import dev.evdatra.config.XRayConfigManager;
import dev.evdatra.debug.DebugMode;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.main.Main;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The commands as a player types them into the stand-in game (one game for the class). */
class XRayCommandsTest {
    @TempDir
    static Path gameDir;
    static Main game;

    @BeforeAll
    static void boot() {
        game = Main.boot("--gameDir", gameDir.toString());
    }

    /** The chat lines the command printed. */
    static List<String> say(String command) throws Exception {
        // Chat size before the command; everything after this index is the reply.
        int before = Minecraft.getInstance().gui.hud.getChat().lines().size();
        game.input(command);
        List<String> chat = Minecraft.getInstance().gui.hud.getChat().lines();
        // An empty list means the command printed nothing to chat.
        return chat.subList(before, chat.size());
    }

    @Test
    void helpAndStatusAnswerOnBothRoots() throws Exception {
        List<String> help = say("/bxray");
        // The help heading names both roots.
        assertEquals("X-Ray commands (/evdatra or /bxray):", help.get(0));
        // The heading plus twelve command lines make 13 lines in all.
        assertEquals(13, help.size());
        // The command lines use the root that was typed, /bxray here, rather than /evdatra.
        assertTrue(help.get(12).startsWith("/bxray status"), help.toString());
        List<String> status = say("/evdatra status");
        // Status prints five lines, with Mob ESP last.
        assertEquals(5, status.size());
        assertTrue(status.get(4).startsWith("Mob ESP: "), status.toString());
        // An unknown argument answers with an error line rather than the help.
        assertTrue(say("/evdatra nonsense").get(0).startsWith("Unknown argument"));
    }

    @Test
    void entriesAreAddedRemovedListedAndClearedInPresetAndHighlightList() throws Exception {
        XRayConfig config = XRayConfigManager.get();
        // One add gives three kinds of result. What was added is listed with tag member counts. A
        // tag with no blocks in this world is still added with count 0, but gets a warning.
        // Invalid ids, minecraft:air among them, share one line.
        assertEquals(List.of("Added to Block Highlight: #minecraft:gold_ores (3), minecraft:stone, #evdatra:nothing (0)",
                "No blocks in this world for: #evdatra:nothing", "Invalid: minecraft:air, nonsense:block"),
                say("/evdatra highlight add #minecraft:gold_ores minecraft:stone #evdatra:nothing minecraft:air nonsense:block"));
        // The list holds the three added entries in sorted order, tags with their member counts.
        assertEquals(List.of("Block Highlight (3): #evdatra:nothing (0), #minecraft:gold_ores (3), minecraft:stone"), say("/evdatra highlight list"));
        // Remove answers per entry: found entries together on one line, missing ones on another.
        assertEquals(List.of("Removed from Block Highlight: minecraft:stone", "Not in Block Highlight: minecraft:dirt"),
                say("/evdatra highlight remove minecraft:stone minecraft:dirt"));
        // Three entries less the removed stone leave 2 to clear.
        assertEquals(List.of("Cleared Block Highlight (2 removed)"), say("/evdatra highlight clear"));
        assertEquals(List.of("Block Highlight is empty"), say("/evdatra highlight list"));

        // Removing and re-adding coal ore covers the active preset, which has no list command
        // here.
        say("/evdatra remove minecraft:coal_ore");
        assertFalse(config.getActiveVisibleBlocks().contains("minecraft:coal_ore"));
        say("/evdatra add minecraft:coal_ore");
        assertTrue(config.getActiveVisibleBlocks().contains("minecraft:coal_ore"));
        // The re-added id is written to the config file.
        assertTrue(Files.readString(gameDir.resolve("config/evdatra.json")).contains("minecraft:coal_ore"));

        // Suggestions are printed to standard output, so it is captured for this one input.
        PrintStream stdout = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        System.setOut(new PrintStream(printed, true));
        try {
            game.input("suggest /evdatra add minecraft:dia");
        } finally {
            // Restored in finally, so a throwing input does not leave later output captured.
            System.setOut(stdout);
        }
        // Each printed line is stripped; diamond ore is the only id suggested for minecraft:dia.
        assertEquals(List.of("minecraft:diamond_ore"), printed.toString().lines().map(String::strip).toList());
    }

    @Test
    void presetsAreShownSelectedRenamedAndReset() throws Exception {
        XRayConfig config = XRayConfigManager.get();
        // The listing marks the active preset with ▶; preset 1 is active at this point.
        assertTrue(say("/evdatra preset").get(0).startsWith("Presets: ▶ 1 Preset 1 ("));
        say("/evdatra preset 3");
        // Presets are typed one-based and stored zero-based: preset 3 is index 2.
        assertEquals(2, config.activePreset);
        // The name is stored without its leading and trailing spaces.
        assertEquals(List.of("Preset: Deep Ores"), say("/evdatra preset rename   Deep Ores  "));
        // A blank name is refused and echoed back with its spaces.
        assertEquals(List.of("Invalid:    "), say("/evdatra preset rename    "));
        say("/evdatra add minecraft:stone");
        // Reset drops both the rename and the added stone.
        say("/evdatra preset reset");
        // The default name comes back: Preset 3 for index 2.
        assertEquals("Preset 3", config.getActivePreset().name);
        assertTrue(config.getActiveVisibleBlocks().isEmpty());
        // Switches back to preset 1 so later tests see the default active preset.
        say("/evdatra preset 1");
    }

    @Test
    void switchesAndValuesChangeTheSettings() throws Exception {
        XRayConfig config = XRayConfigManager.get();
        // Opacity is given in whole percent: 40 is stored as 0.4F.
        say("/evdatra opacity 40");
        // 81 is refused, since opacity only goes up to 80.
        assertTrue(say("/evdatra opacity 81").get(0).contains("between 0 and 80"));
        say("/evdatra water off");
        // With no value the switch flips; showLava ends false below.
        say("/evdatra lava");
        say("/evdatra fullbright on");
        // Also flipped with no value; caveFind ends true.
        say("/evdatra cavefind");
        say("/evdatra wireframe on");
        say("/evdatra wireframe opacity 50");
        say("/evdatra hidemobs all");
        say("/evdatra highlight on");
        say("/evdatra highlight tracers on");
        // Range is rounded up to the next multiple of 8: 100 becomes 104.
        assertEquals(List.of("Range: 104 blocks"), say("/evdatra highlight range 100"));
        say("/evdatra esp off");
        say("/evdatra esp tracers off");
        say("/evdatra esp fullview on");
        // Rounded the same way: 30 becomes 32.
        assertEquals(List.of("ESP Range: 32 blocks"), say("/evdatra esp range 30"));
        assertEquals(0.4F, config.terrainOpacity, 1e-6);
        // All four must be false for this assertFalse to pass.
        assertFalse(config.showWater || config.showLava || config.mobEspEnabled || config.mobEspTracersEnabled);
        assertTrue(config.fullbright && config.caveFind && config.wireframe && config.highlightEnabled
                && config.tracersEnabled && config.mobEspFullViewDistance);
        assertEquals(0.5F, config.wireframeOpacity, 1e-6);
        assertEquals(XRayConfig.HideMobs.ALL, config.hideMobs);
        assertEquals(104, config.highlightRangeBlocks);
        assertEquals(32, config.mobEspRangeBlocks);
        // With no value, hidemobs moves on from ALL to Off.
        assertEquals(List.of("Hide Mobs: Off"), say("/evdatra hidemobs"));
        say("/evdatra highlight range render");
        say("/evdatra esp range unlimited");
        // The words render and unlimited both store 0, so the sum is 0.
        assertEquals(0, config.highlightRangeBlocks + config.mobEspRangeBlocks);
        // The full-view switch is saved to the config file.
        assertTrue(Files.readString(gameDir.resolve("config/evdatra.json")).contains("\"mobEspFullViewDistance\": true"));
    }

    @Test
    void tagsOfTheWorldAreListedWithMemberCounts() throws Exception {
        // The search word filters the world's block tags; each match is shown with its member
        // count.
        assertTrue(say("/evdatra tags gold").get(0).contains("#minecraft:gold_ores (3)"));
        assertEquals(List.of("No block tags match \"zzz\""), say("/evdatra tags zzz"));
        // One tag's members, listed in sorted order.
        assertEquals(List.of("#minecraft:gold_ores (3 blocks): minecraft:deepslate_gold_ore, minecraft:gold_ore, minecraft:nether_gold_ore"),
                say("/evdatra tag #minecraft:gold_ores"));
        var level = Minecraft.getInstance().level;
        // Without a level the tag commands refuse to run.
        Minecraft.getInstance().level = null;
        try {
            assertEquals(List.of("Join a world first"), say("/evdatra tags"));
        } finally {
            // The level is put back in finally, so later tests still have a world.
            Minecraft.getInstance().level = level;
        }
    }

    @Test
    void debugSwitchesAndStats() throws Exception {
        // Turning bounds on also turns debug mode on.
        say("/evdatra debug bounds on");
        assertTrue(DebugMode.enabled() && DebugMode.bounds());
        // Sections with no value flips it from off to on.
        say("/evdatra debug sections");
        say("/evdatra debug hud on");
        assertTrue(DebugMode.sections() && DebugMode.hud());
        // Stats prints three chat lines.
        assertEquals(3, say("/evdatra debug stats").size());
        say("/evdatra debug off");
        // Debug off clears every switch, not only the mode.
        assertFalse(DebugMode.bounds() || DebugMode.sections() || DebugMode.hud());
        // Clear answers with a line that starts with the debug state.
        assertTrue(say("/evdatra debug clear").get(0).startsWith("Debug: OFF"));
    }
}
