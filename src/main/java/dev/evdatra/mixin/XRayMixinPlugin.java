/*
 * Mixin config plugin that filters which mixin classes load. getMixins returns a list by the
 * config's package: empty on a non-client side, the three Iris mixins only when Iris is loaded,
 * the Sodium mixins only when Sodium is loaded, and otherwise the base render, OIT, far ESP and
 * glass mixins. shouldApplyMixin then vetoes, by class name, Sodium mixins without Sodium and
 * Indigo mixins with it. onLoad must run before getMixins, since the package it stores picks the
 * branch.
 */
package dev.evdatra.mixin;

import dev.evdatra.compat.Platform;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.objectweb.asm.tree.ClassNode;
import org.spongepowered.asm.mixin.extensibility.IMixinConfigPlugin;
import org.spongepowered.asm.mixin.extensibility.IMixinInfo;

/**
 * Chooses the mixins per package: nothing off the client, the {@code .iris}
 * mixins only with Iris, the {@code .sodium} mixins only with Sodium, and the
 * base render mixins otherwise.
 */
public final class XRayMixinPlugin implements IMixinConfigPlugin {

    /**
     * A name containing ".sodium." sits in the sodium package, while ".Indigo" matches a class
     * whose simple name starts with Indigo, such as IndigoMixin in the base list.
     */
    @Override
    public boolean shouldApplyMixin(String targetClass, String mixinClassName) {
        // Sodium and Indigo mixins are mutually exclusive, chosen by name.
        boolean sodium = Platform.sodiumLoaded();
        if (mixinClassName.contains(".sodium.")) return sodium;
        if (mixinClassName.contains(".Indigo")) return !sodium;
        return true;
    }

    /**
     * Empty until onLoad stores the config's package; with the empty default no endsWith check
     * matches, so getMixins would fall through to the base list.
     */
    private String mixinPackage = "";

    @Override public void onLoad(String mixinPackage) { this.mixinPackage = mixinPackage; }
    /**
     * Returning null leaves the refmap choice to the mixin config itself.
     */
    @Override public String getRefMapperConfig() { return null; }
    @Override public void acceptTargets(Set<String> myTargets, Set<String> otherTargets) {}

    @Override
    public List<String> getMixins() {
        // Checked before the package branches, so the Iris and Sodium packages also load nothing
        // off the client.
        if (!Platform.isClient()) return List.of();
        if (mixinPackage.endsWith(".iris")) {
            // The Iris mixins only apply when Iris is loaded.
            return Platform.isModLoaded("iris")
                    ? List.of("IrisPatcherMixin", "IrisVertexMixin", "IrisUniformsMixin") : List.of();
        }
        if (mixinPackage.endsWith(".sodium")) {
            // Mixins for Sodium's rendering pipeline.
            if (!Platform.sodiumLoaded()) return List.of();
            return List.of(
                    "SodiumBlockMixin",
                    "SodiumCullMixin",
                    "SodiumOcclusionMixin",
                    "SodiumFluidMixin",
                    "SodiumFluidFacesMixin",
                    "SodiumPipelineMixin",
                    "SodiumSortMixin");
        }
        // The list from renderMixins is immutable, so it is copied into an ArrayList before the
        // extra names are appended.
        ArrayList<String> mixins = new ArrayList<>(renderMixins());
        mixins.add("OitWireframeMixin");
        mixins.add("FarEspTrackingMixin");
        mixins.add("FarEspChunkMapMixin");
        mixins.addAll(GLASS_MIXINS);
        return mixins;
    }

    private static final List<String> GLASS_MIXINS = List.of(
            "GlassScreenMixin",
            "GlassButtonMixin", "GlassSliderMixin", "GlassEditBoxMixin",
            "GlassListMixin", "GlassScrollbarMixin");

    /** Rendering mixins of the base package. */
    private static List<String> renderMixins() {
        return List.of("IndigoMixin",
                "VisGraphMixin",
                "FluidMixin",
                "TranslucentSortMixin",
                "TranslucentResortMixin",
                "ChunkLayerMixin",
                "RenderSetupMixin",
                "RenderTypeAccessor",
                "BlockEntityStateAccessor",
                "BlockEntityDispatcherMixin",
                "ModelSubmitMixin",
                "FullbrightLightmapMixin",
                "FullbrightKeyMixin",
                "KeyMappingMixin",
                "HighlightLevelMixin",
                "HighlightRenderMixin",
                "UnderwaterFogMixin",
                "UnderwaterOverlayMixin",
                "UnderwaterParticleMixin",
                "ParticleMixin",
                "MobEspStateMixin",
                "MobEspExtractorMixin",
                "MobEspRenderMixin",
                "GameRendererAccessor");
    }

    @Override
    public void preApply(String targetClass, ClassNode classNode, String mixinClassName, IMixinInfo mixinInfo) {}
    @Override
    public void postApply(String targetClass, ClassNode classNode, String mixinClassName, IMixinInfo mixinInfo) {}
}
