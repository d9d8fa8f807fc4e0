/*
 * Shares one game between two tests and asks XRayState and XRayPipelines directly for the answers
 * the render hooks act on. The first test drives terrain selection, alpha scaling, face culling,
 * cave faces, fluid hiding and block-entity fading through commands. The second builds a base
 * pipeline by hand and checks the faint, wireframe and OIT variants and how they are cached. It
 * also checks the faint copy of a render type, built from TestSetup and TestType, which implement
 * the copy and setup-access interfaces.
 */
package dev.evdatra.render;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mojang.blaze3d.systems.GpuDevice;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.renderpearl.api.pipeline.BlendFunction;
import com.mojang.renderpearl.api.pipeline.ColorTargetState;
import com.mojang.renderpearl.api.pipeline.DepthStencilState;
import com.mojang.renderpearl.api.pipeline.PolygonMode;
import com.mojang.renderpearl.api.pipeline.RenderPipeline;
import com.mojang.renderpearl.api.vertex.VertexFormat;

import dev.evdatra.compat.RendererCompatibility;
import dev.evdatra.mixin.RenderTypeAccessor;

import java.nio.file.Files;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

import net.minecraft.client.Minecraft;
import net.minecraft.client.main.Main;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.ShaderDefines;
import net.minecraft.client.renderer.rendertype.RenderSetup;
import net.minecraft.client.renderer.rendertype.RenderType;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.resources.Identifier;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.material.Fluids;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** The X-Ray view on the vanilla/Indigo path: the XRayState and XRayPipelines answers IndigoMixin, FluidMixin,
 *  ModelSubmitMixin, ChunkLayerMixin, OitWireframeMixin and TranslucentResortMixin act on. */
class XRayRenderingTest {
    static Main game;

    @BeforeAll
    static void boot() throws Exception {
        // Made once for the class, since both tests run against this one game.
        game = Main.boot("--gameDir", Files.createTempDirectory("xray-render").toString());
    }

    @Test
    void terrainFluidsAndBlockEntities() throws Exception {
        ClientLevel level = Minecraft.getInstance().level;
        var ore = Blocks.DIAMOND_ORE.defaultBlockState();
        var stone = Blocks.STONE.defaultBlockState();
        BlockPos orePos = new BlockPos(8, 20, 8);
        game.input("place 8 20 8 minecraft:diamond_ore");
        // With X-Ray off, selected and hideFluid answer false even for ore and water.
        game.input("/evdatra off");
        assertFalse(XRayState.enabled());
        assertFalse(XRayState.selected(ore));
        assertFalse(XRayState.hideFluid(Fluids.WATER.defaultFluidState()));

        game.input("/evdatra opacity 40");
        game.input("/evdatra on");
        assertTrue(XRayState.enabled()); // also: translucent sections are not re-sorted
        assertTrue(XRayState.selected(ore));
        assertFalse(XRayState.selected(stone));
        // Unselected terrain is faint: alpha 0xFF * 0.4 = 102.
        assertEquals(0x66336699, XRayState.terrainAlpha(0xFF336699));
        assertFalse(XRayState.hideTerrain());
        // The selected block keeps faces toward unselected neighbours, not toward selected ones.
        assertTrue(XRayState.keepCulledFace(level, orePos, Direction.UP));
        game.input("place 8 21 8 minecraft:diamond_ore");
        // With a second ore above, the UP face now borders a selected block and is no longer kept.
        assertFalse(XRayState.keepCulledFace(level, orePos, Direction.UP));
        game.input("/evdatra opacity 0");
        assertTrue(XRayState.hideTerrain());
        assertTrue(XRayState.hideFaintModels());

        // Cave faces: the sealed cave (x 2..13, y -30..-27, z 2..5) lights the faces that border it.
        BlockPos wall = new BlockPos(1, -28, 3);
        // Block 1,-28,3 sits just west of the cave's x 2 edge, so its EAST face borders air and
        // its WEST face does not. Nothing is marked while Cave Find is off.
        assertFalse(XRayState.caveFace(level, wall, Direction.EAST));
        game.input("/evdatra cavefind on");
        assertTrue(XRayState.caveFace(level, wall, Direction.EAST));
        assertFalse(XRayState.caveFace(level, wall, Direction.WEST));
        assertTrue(XRayState.caveFace(level, new BlockPos(7, -31, 4), Direction.UP));
        game.input("/evdatra cavefind off");

        // Water and lava hide per showWater / showLava, only while X-Ray is on.
        game.input("/evdatra water off");
        assertTrue(XRayState.hideFluid(Fluids.WATER.defaultFluidState()));
        assertFalse(XRayState.hideFluid(Fluids.LAVA.defaultFluidState()));
        game.input("/evdatra lava off");
        assertTrue(XRayState.hideFluid(Fluids.LAVA.defaultFluidState()));
        // Turning X-Ray off makes hideFluid false even though water is still set off.
        game.input("/evdatra off");
        assertFalse(XRayState.hideFluid(Fluids.WATER.defaultFluidState()));
        game.input("/evdatra water on");
        game.input("/evdatra lava on");

        // Block entities: a selected chest is lit, an unselected one faint (alpha scaled by opacity).
        game.input("/evdatra opacity 50");
        game.input("/evdatra on");
        // With CURRENT holding a chest state, a selected chest is not faint; once chest leaves the
        // selection it is.
        BlockEntityContext.CURRENT.set(Blocks.CHEST.defaultBlockState());
        assertTrue(BlockEntityContext.selected());
        assertFalse(BlockEntityContext.faint());
        game.input("/evdatra remove minecraft:chest");
        assertTrue(BlockEntityContext.faint());
        // Opacity 50 gives alpha 255 × 0.5 = 127.5, which comes out as 0x80, with the colour bits
        // unchanged.
        assertEquals(0x80FFFFFF, XRayState.alpha(0xFFFFFFFF));
        BlockEntityContext.CURRENT.remove();
        assertFalse(BlockEntityContext.faint());
    }

    @Test
    void pipelinesFromABasePipeline() throws Exception {
        RenderPipeline base = pipeline("minecraft", "translucent");
        game.input("/evdatra wireframe off");
        game.input("/evdatra off");
        // With X-Ray off, both methods return the base pipeline itself.
        assertSame(base, XRayPipelines.translucent(base));
        assertSame(base, XRayPipelines.oitTerrain(base));

        game.input("/evdatra opacity 30");
        game.input("/evdatra on");
        // Opacity 30 with X-Ray on yields a new pipeline in the evdatra namespace, with the base's
        // namespace and path as its path. A second call returns the same object, so variants are
        // cached per base.
        RenderPipeline faint = XRayPipelines.translucent(base);
        assertNotSame(base, faint);
        assertSame(faint, XRayPipelines.translucent(base));
        assertEquals(Identifier.fromNamespaceAndPath("evdatra", "minecraft/translucent"), faint.getLocation());
        // The faint copy lowers ALPHA_CUTOUT from the base's 0.1 to 0.001 and turns depth writes
        // off.
        assertEquals("0.001", faint.getShaderDefines().values().get("ALPHA_CUTOUT"));
        assertFalse(faint.getDepthStencilState().writeDepth());
        assertEquals(PolygonMode.FILL, faint.getPolygonMode());

        // Wireframe only where the device can draw it.
        RenderSystem.setDevice(new GpuDevice(true));
        // refresh reads device support again; wireframe() is true only while the device allows it
        // and the wireframe setting is on.
        RendererCompatibility.refresh();
        game.input("/evdatra wireframe on");
        assertTrue(XRayState.wireframe());
        RenderPipeline lines = XRayPipelines.translucent(base);
        assertEquals(PolygonMode.WIREFRAME, lines.getPolygonMode());
        assertEquals("minecraft/translucent_wireframe", lines.getLocation().getPath());
        // The OIT wireframe variant keeps the base's depth writes and 0.1 cutout, unlike the
        // translucent one.
        RenderPipeline oit = XRayPipelines.oitTerrain(base);
        assertEquals(PolygonMode.WIREFRAME, oit.getPolygonMode());
        assertTrue(oit.getDepthStencilState().writeDepth());
        assertEquals("0.1", oit.getShaderDefines().values().get("ALPHA_CUTOUT"));
        RenderSystem.setDevice(new GpuDevice(false));
        RendererCompatibility.refresh();
        assertFalse(XRayState.wireframe());
        // Back on a device without wireframe, translucent returns the earlier cached faint
        // pipeline.
        assertSame(faint, XRayPipelines.translucent(base));
        game.input("/evdatra wireframe off");

        // Faint block-entity models: a copy of the type's pipeline that blends every colour target.
        RenderType model = new TestType(new TestSetup(pipeline("minecraft", "entity_solid")));
        // The copy is cached per type, its first colour target blends as TRANSLUCENT, and its
        // pipeline lies in the evdatra namespace.
        RenderType copy = XRayPipelines.faintModel(model);
        assertSame(copy, XRayPipelines.faintModel(model));
        assertEquals(Optional.of(BlendFunction.TRANSLUCENT), copy.pipeline().getColorTargetStates().iterator().next().blendFunction());
        assertEquals("evdatra", copy.pipeline().getLocation().getNamespace());
    }

    /**
     * The base has a 0.1 ALPHA_CUTOUT, one unblended rgba8 target with mask 0xF, and a less_equal
     * depth test with writes on. It draws with fill polygons, and these are the values the
     * variants are compared against.
     */
    static RenderPipeline pipeline(String namespace, String path) {
        var snippet = new RenderPipeline.Snippet(List.of(Identifier.fromNamespaceAndPath(namespace, path)),
                Optional.of(new ShaderDefines(Map.of("ALPHA_CUTOUT", "0.1"), Set.of())), Optional.of(List.of("terrain")),
                new ColorTargetState[]{new ColorTargetState(Optional.empty(), "rgba8", 0xF)}, 1,
                Optional.of(new DepthStencilState("less_equal", true, 0, 0)), Optional.of(PolygonMode.FILL),
                Optional.of(true), new VertexFormat[0], Optional.of("triangles"), 0);
        return RenderPipeline.builder(snippet).withLocation(Identifier.fromNamespaceAndPath(namespace, path)).build();
    }

    // What RenderTypeAccessor and RenderSetupMixin add to these classes in the game.
    static final class TestSetup extends RenderSetup implements RenderSetupCopy {
        TestSetup(RenderPipeline pipeline) {
            super(pipeline);
        }

        @Override
        public RenderSetup xray$copy(RenderPipeline pipeline) {
            return new TestSetup(pipeline);
        }
    }

    static final class TestType extends RenderType implements RenderTypeAccessor {
        private final RenderSetup setup;

        TestType(RenderSetup setup) {
            super("test", setup);
            this.setup = setup;
        }

        @Override
        public RenderSetup xray$setup() {
            return setup;
        }
    }
}
