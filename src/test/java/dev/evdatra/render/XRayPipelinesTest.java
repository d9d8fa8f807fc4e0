package dev.evdatra.render;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mojang.renderpearl.api.pipeline.BlendFunction;
import com.mojang.renderpearl.api.pipeline.ColorTargetState;
import com.mojang.renderpearl.api.pipeline.DepthStencilState;
import com.mojang.renderpearl.api.pipeline.PolygonMode;
import com.mojang.renderpearl.api.pipeline.RenderPipeline;
import com.mojang.renderpearl.api.vertex.VertexFormat;

import dev.evdatra.mixin.RenderTypeAccessor;

import java.nio.file.Path;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

import net.minecraft.client.main.Main;
import net.minecraft.client.renderer.ShaderDefines;
import net.minecraft.client.renderer.rendertype.RenderSetup;
import net.minecraft.client.renderer.rendertype.RenderType;
import net.minecraft.resources.Identifier;
import net.minecraft.world.level.block.Blocks;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Job 23, vanilla path: the answers ChunkLayerMixin (translucent), OitWireframeMixin (oitTerrain) and
 * ModelSubmitMixin (BlockEntityContext, faintModel, alpha) take from the mod.
 */
class XRayPipelinesTest {
    @TempDir
    Path gameDir;

    /** RenderSetup and RenderType with what RenderSetupMixin and RenderTypeAccessor add. */
    static final class Setup extends RenderSetup implements RenderSetupCopy {
        Setup(RenderPipeline pipeline) { super(pipeline); }
        @Override public RenderSetup xray$copy(RenderPipeline pipeline) { return new Setup(pipeline); }
    }

    static final class Type extends RenderType implements RenderTypeAccessor {
        private final RenderSetup setup;
        Type(RenderSetup setup) { super("test", setup); this.setup = setup; }
        @Override public RenderSetup xray$setup() { return setup; }
    }

    private static RenderPipeline terrain() {
        var snippet = new RenderPipeline.Snippet(List.of(), Optional.of(new ShaderDefines(Map.of("ALPHA_CUTOUT", "0.1"), Set.of())),
                Optional.empty(), new ColorTargetState[] {new ColorTargetState(Optional.empty(), "rgba8", 15)}, 1,
                Optional.of(new DepthStencilState("less_equal", true, 0.0F, 0.0F)), Optional.empty(), Optional.empty(),
                new VertexFormat[0], Optional.empty(), 0);
        return RenderPipeline.builder(snippet).withLocation(Identifier.fromNamespaceAndPath("minecraft", "terrain")).build();
    }

    @Test
    void pipelinesAndBlockEntityAnswersFollowXRay() throws Exception {
        Main game = Main.boot("--gameDir", gameDir.toString());
        RenderPipeline terrain = terrain();
        assertSame(terrain, XRayPipelines.translucent(terrain));

        game.input("/evdatra add minecraft:chest");
        game.input("/evdatra on");
        game.input("/evdatra opacity 50");
        RenderPipeline faint = XRayPipelines.translucent(terrain);
        assertNotSame(terrain, faint);
        assertSame(faint, XRayPipelines.translucent(terrain));
        assertFalse(faint.getDepthStencilState().writeDepth());
        assertEquals("0.001", faint.getShaderDefines().values().get("ALPHA_CUTOUT"));
        assertEquals(PolygonMode.FILL, faint.getPolygonMode());
        assertSame(terrain, XRayPipelines.oitTerrain(terrain));

        game.input("/evdatra wireframe on");
        assertEquals(PolygonMode.WIREFRAME, XRayPipelines.translucent(terrain).getPolygonMode());
        RenderPipeline oit = XRayPipelines.oitTerrain(terrain);
        assertEquals(PolygonMode.WIREFRAME, oit.getPolygonMode());
        assertTrue(oit.getDepthStencilState().writeDepth());

        // Block entities: a selected one is lit, an unselected one faint, with translucent models.
        BlockEntityContext.CURRENT.set(Blocks.CHEST.defaultBlockState());
        assertTrue(BlockEntityContext.selected());
        assertFalse(BlockEntityContext.faint());
        BlockEntityContext.CURRENT.set(Blocks.SPAWNER.defaultBlockState());
        assertTrue(BlockEntityContext.faint());
        assertEquals(0x80FFFFFF, XRayState.alpha(0xFFFFFFFF));
        RenderType model = XRayPipelines.faintModel(new Type(new Setup(terrain)));
        assertEquals(Optional.of(BlendFunction.TRANSLUCENT),
                model.pipeline().getColorTargetStates().iterator().next().blendFunction());
        assertFalse(model.pipeline().getDepthStencilState().writeDepth());
        BlockEntityContext.CURRENT.remove();
    }
}
