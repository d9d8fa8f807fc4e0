/*
 * Exercises the Sodium and Iris paths and the Entity Culling exemption in one game booted with
 * Sodium, Iris 1.9.1, Entity Culling and a shader pack. The Iris version gate is checked
 * separately in child JVMs. The first test follows settings into rendering: commands set
 * XRayState, the Sodium translucent pipeline is renamed, and refresh re-derives what XRayState
 * hides or encodes after separateAo and the opacity patch change. The shader patch test feeds
 * small GLSL sources to IrisShaderPatch and checks the rewrites, the bit layout and what it
 * refuses.
 */
package dev.evdatra.compat;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mojang.renderpearl.api.pipeline.ColorTargetState;
import com.mojang.renderpearl.api.pipeline.DepthStencilState;
import com.mojang.renderpearl.api.pipeline.RenderPipeline;
import com.mojang.renderpearl.api.vertex.VertexFormat;

import dev.evdatra.config.XRayConfigManager;
import dev.evdatra.render.XRayPipelines;
import dev.evdatra.render.XRayState;
import dev.tr7zw.entityculling.EntityCullingModBase;
import dev.tr7zw.entityculling.access.Cullable;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Optional;
import java.util.concurrent.TimeUnit;

import net.minecraft.client.Minecraft;
import net.minecraft.client.main.Main;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.block.Blocks;
import net.irisshaders.iris.shaderpack.materialmap.WorldRenderingSettings;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** The X-Ray view on the Sodium path, and the Iris gate, shader patch and Entity Culling exemption. */
class SodiumIrisCompatTest {
    static Main game;

    @BeforeAll
    static void boot() throws Exception {
        // The folder comes from Files.createTempDirectory rather than @TempDir, so JUnit does not
        // delete it.
        game = Main.boot("--gameDir", Files.createTempDirectory("xray-sodium").toString(),
                "--mods", "sodium,iris=1.9.1,entityculling", "--shaderpack");
    }

    @Test
    void sodiumPathUnderAnIrisShaderPack() throws Exception {
        assertEquals("Sodium 1.0.0", RendererCompatibility.debugPath());
        // Iris 1.9.1 lies in fabric.mod.json's evdatra:iris_supported range, so the pack keeps X-Ray on.
        assertTrue(IrisCompat.shadersSupported());
        // Opacity 40 is stored as 0.4 and feeds terrainAlpha and the faint bits below.
        game.input("/evdatra opacity 40");
        game.input("/evdatra on");
        // Both the renderer check and the switch must hold for the X-Ray view.
        assertTrue(XRayState.supported());
        assertTrue(XRayState.enabled()); // SodiumSortMixin: no sort; SodiumOcclusionMixin: no opaque cells
        // Diamond ore is in the default visible list; stone is not.
        assertTrue(XRayState.selected(Blocks.DIAMOND_ORE.defaultBlockState()));
        assertFalse(XRayState.selected(Blocks.STONE.defaultBlockState()));
        // The alpha byte is scaled by 0.4: 255 × 0.4 = 102 = 0x66, and the colour bits 0x336699
        // are kept.
        assertEquals(0x66336699, XRayState.terrainAlpha(0xFF336699));

        // SodiumPipelineMixin: Sodium's translucent terrain pipeline gets its own namespace.
        var snippet = new RenderPipeline.Snippet(List.of(), Optional.empty(), Optional.empty(),
                new ColorTargetState[0], 0, Optional.of(new DepthStencilState("less_equal", true, 0, 0)),
                Optional.empty(), Optional.empty(), new VertexFormat[0], Optional.empty(), 0);
        RenderPipeline sodium = RenderPipeline.builder(snippet)
                .withLocation(Identifier.fromNamespaceAndPath("sodium", "chunk/translucent")).build();
        // The new location is evdatra_sodium, with the original namespace and path joined by a
        // slash as its path.
        assertEquals(Identifier.fromNamespaceAndPath("evdatra_sodium", "sodium/chunk/translucent"),
                XRayPipelines.translucent(sodium).getLocation());

        // A separateAo pack hides faint terrain; with the opacity patch SodiumBlockMixin encodes it instead.
        assertEquals(0, IrisCompat.faintBits());
        // Sets separateAo on Iris's global settings; refresh is needed so that XRayState is
        // re-derived from it.
        WorldRenderingSettings.INSTANCE.setUseSeparateAo(true);
        RendererCompatibility.refresh();
        // Without the patch, faint terrain and models are hidden rather than encoded.
        assertTrue(XRayState.hideTerrain());
        assertTrue(XRayState.hideFaintModels());
        assertFalse(XRayState.faintEncoded());
        XRayConfigManager.get().shaderOpacityPatch = true;
        // Refreshed again so that the patch switch is taken into account.
        RendererCompatibility.refresh();
        assertFalse(XRayState.hideTerrain());
        // With the patch on, terrain is shown again and its opacity travels in the vertex data.
        assertTrue(XRayState.faintEncoded());
        // Starts a faint quad at the configured opacity, 0.4.
        IrisCompat.beginFaintQuad(XRayState.terrainOpacity());
        // 0.4 gives 102 in the low byte above bit 22, with the flag bit 0x100 << 22 = 1 << 30.
        assertEquals(1 << 30 | 102 << 22, IrisCompat.faintBits()); // what IrisVertexMixin ORs into the block id
        IrisCompat.endQuad();
        // endQuad clears the bits, so quads that follow are not marked faint.
        assertEquals(0, IrisCompat.faintBits());
        assertTrue(IrisCompat.opacityPatch()); // IrisPatcherMixin patches only then
    }

    @Test
    void irisShaderPatch() {
        // A minimal vertex shader that reads mc_Entity.
        String vertex = "#version 330 core\nin vec3 pos;\nvoid main() {\n    uint id = mc_Entity >> 1u;\n}\n";
        // A minimal fragment shader with two vec4 outputs, one with a layout qualifier and one
        // without.
        String fragment = "#version 330 core\nlayout(location = 0) out vec4 color;\nout vec4 extra;\n"
                + "void main(void) {\n    color = vec4(1.0);\n}\n";
        // Returns the patched vertex and fragment sources as a two-element array.
        String[] patched = IrisShaderPatch.patch(vertex, fragment);
        assertNotNull(patched);
        String vs = patched[0], fs = patched[1];
        // mc_Entity is declared as a uint input right after the #version line.
        assertTrue(vs.startsWith("#version 330 core\nin uint mc_Entity;\n"));
        // Existing reads are masked to the low 22 bits (0x3FFFFF), so the pack never sees the
        // added flag and opacity.
        assertTrue(vs.contains("uint id = (mc_Entity & 0x3FFFFFu) >> 1u;"));
        // The pack's main is renamed, and the opacity goes to the fragment stage as a flat
        // varying.
        assertTrue(vs.contains("void evdatra_main()") && vs.contains("flat out float evdatra_opacity;"));
        // Vertices with bit 8 set use the low byte as their opacity; all others get 1.0.
        assertTrue(vs.contains("(evdatra_bits & 0x100u) != 0u ? float(evdatra_bits & 0xFFu) / 255.0 : 1.0"));
        assertTrue(fs.contains("flat in float evdatra_opacity;"));
        // Every vec4 output's alpha is multiplied, not only the one at location 0.
        assertTrue(fs.contains("color.a *= evdatra_opacity;\n    extra.a *= evdatra_opacity;"));
        // The flag and opacity the vertex stage decodes: bit 8 and the low byte of mc_Entity >> 22.
        assertEquals(0x100 | 128, IrisShaderPatch.faintBits(0.5f) >>> 22);
        // Opacity above 1 is clamped to 255; 0.5 gives 128 in the line above.
        assertEquals(0x100 | 255, IrisShaderPatch.faintBits(7f) >>> 22);
        // Refused: already patched, no vec4 output, no #version to declare mc_Entity after.
        assertNull(IrisShaderPatch.patch(vs, fs));
        // A fragment source without a vec4 output is refused.
        assertNull(IrisShaderPatch.patch(vertex, "void main() { }"));
        // A vertex source without #version is refused.
        assertNull(IrisShaderPatch.patch("void main() { }", fragment));
        // The same input gives the same output on a second call.
        assertArrayEquals(patched, IrisShaderPatch.patch(vertex, fragment));
    }

    @Test
    void irisVersionGate() throws Exception {
        // Outside ">=1.9.0 <2.0.0" an active shader pack makes X-Ray unavailable; without a pack it works.
        String outside = run("iris=2.0.1", "--shaderpack");
        // Iris 2.0.1 is outside the range, so with a pack loaded X-Ray is refused.
        assertTrue(outside.contains("[overlay] X-Ray unavailable with this renderer / shader pack"), outside);
        // Without a pack the version does not matter.
        assertTrue(run("iris=2.0.1").contains("[overlay] X-Ray: ON"));
        // 1.9.0 is the lower bound of the range and is accepted.
        assertTrue(run("iris=1.9.0", "--shaderpack").contains("[overlay] X-Ray: ON"));
    }

    @Test
    void entityCullingExemption() throws Exception {
        EntityCullingModBase culling = EntityCullingModBase.instance;
        // The same object is used for every check below.
        assertNotNull(culling); // Main creates it for --mods entityculling
        assertTrue(EntityCullingCompat.active());
        // One entity whitelist and one block-entity whitelist are registered.
        assertEquals(1, culling.entityWhitelists().size());
        assertEquals(1, culling.blockEntityWhitelists().size());
        CulledZombie zombie = new CulledZombie();
        game.input("/evdatra off");
        // With X-Ray off the zombie is not whitelisted and stays culled.
        assertFalse(culling.isWhitelisted(zombie));
        assertTrue(zombie.culled);
        EntityCullingCompat.keepVisible(zombie, true); // an ESP target is shown even with X-Ray off
        // keepVisible(true) clears the culled flag.
        assertFalse(zombie.culled);
        zombie.culled = true;
        EntityCullingCompat.keepVisible(zombie, false);
        // keepVisible(false) does not uncull an entity that is already culled.
        assertTrue(zombie.culled);
        game.input("/evdatra on");
        assertTrue(culling.isWhitelisted(zombie));
        // Turning X-Ray on both whitelists the zombie and clears its culled flag.
        assertFalse(zombie.culled);
    }

    /** An entity as Entity Culling's mixin makes it. */
    static final class CulledZombie extends Entity implements Cullable {
        /**
         * Starts culled, as an entity hidden by Entity Culling would be.
         */
        boolean culled = true;

        CulledZombie() {
            // Uses the booted game's level, so it can only be built after boot.
            super(EntityType.ZOMBIE, Minecraft.getInstance().level);
        }

        @Override
        public void setCulled(boolean value) {
            culled = value;
        }

        @Override
        public boolean isCulled() {
            return culled;
        }
    }

    /** The stand-in game in its own JVM, X-Ray toggled by key. */
    static String run(String... args) throws IOException, InterruptedException {
        // A new folder for each run, so X-Ray starts off and one toggle shows ON unless it is
        // refused.
        Path dir = Files.createTempDirectory("xray-gate");
        List<String> command = new java.util.ArrayList<>(List.of(Path.of(System.getProperty("java.home"), "bin", "java").toString(),
                "-cp", System.getProperty("java.class.path"), "-Devdatra.updateCheck.url=off",
                "net.minecraft.client.main.Main", "--gameDir", dir.toString(), "--mods"));
        // --mods is the last fixed argument, so args[0] is its value and any further args, such as
        // --shaderpack, follow it.
        command.addAll(List.of(args));
        Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
        process.getOutputStream().write("key key.evdatra.toggle\ntick\n".getBytes());
        // Closing the stream gives the child end of input after the tick line.
        process.getOutputStream().close();
        // Reads until the child closes its output; standard error is merged in.
        String output = new String(process.getInputStream().readAllBytes());
        process.waitFor(60, TimeUnit.SECONDS);
        return output;
    }
}
