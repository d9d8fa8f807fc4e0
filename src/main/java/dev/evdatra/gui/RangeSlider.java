/*
 * A slider that maps its 0..1 position onto block ranges in steps of eight. The far right end
 * stands for a special setting, which is stored as 0. position turns a stored block count into a
 * slider position, and selectedBlocks turns a position back into blocks. Every change relabels the
 * slider, writes the count through the supplied consumer and saves the config. Two factories build
 * the highlight-range and mob ESP-range versions.
 */
package dev.evdatra.gui;

import dev.evdatra.config.XRayConfig;
import dev.evdatra.config.XRayConfigManager;

import java.util.function.IntConsumer;

import net.minecraft.client.gui.components.AbstractSliderButton;
import net.minecraft.network.chat.Component;
import net.minecraft.util.Mth;

final class RangeSlider extends AbstractSliderButton {
    private final int finiteSteps;
    private final String key;
    private final Component special;
    private final IntConsumer apply;

    private RangeSlider(int finiteSteps, int current, String key, Component special, IntConsumer apply) {
        super(0, 0, 0, 20, Component.empty(), position(current, finiteSteps));
        this.finiteSteps = finiteSteps;
        this.key = key;
        this.special = special;
        this.apply = apply;
        updateMessage();
    }

    /**
     * Step s runs from 1 to finiteSteps and maps to (s-1)/finiteSteps, which keeps 1.0 free for
     * the zero setting. For example, with 64 steps, 40 blocks rounds to step 5 and sits at 4/64.
     */
    private static double position(int blocks, int finiteSteps) {
        if (blocks <= 0) return 1.0;
        int step = Mth.clamp(Math.round(blocks / 8.0f), 1, finiteSteps);
        return (step - 1.0) / finiteSteps;
    }

    int selectedBlocks() {
        // This reverses position: with 64 steps, 4/64 gives step 4 and returns 40 blocks, while
        // 1.0 gives step 64 and returns 0.
        int step = (int) Math.round(value * finiteSteps);
        return step >= finiteSteps ? 0 : (step + 1) * 8;
    }

    @Override
    protected void updateMessage() {
        int blocks = selectedBlocks();
        setMessage(Component.translatable(key, blocks == 0
                ? special : Component.translatable("option.evdatra.range_blocks", blocks)));
    }

    @Override
    protected void applyValue() {
        apply.accept(selectedBlocks());
        XRayConfigManager.save();
    }

    static RangeSlider highlight(int renderDistance) {
        XRayConfig config = XRayConfigManager.get();
        int maximum = Math.max(1, renderDistance) * 16;
        // For example, 8 chunks give a maximum of 128 blocks and 15 steps. The finite settings
        // then run from 8 to 120, and the end of the slider means the full render distance.
        int steps = Math.max(1, maximum / 8 - 1);
        // A highlight range that is not limited below render distance starts at the special end of
        // the slider.
        int current = config.highlightRangeLimited(renderDistance) ? config.highlightRangeBlocks : 0;
        return new RangeSlider(steps, current, "option.evdatra.range",
                Component.translatable("option.evdatra.range_render_distance", maximum), blocks -> config.highlightRangeBlocks = blocks);
    }

    static RangeSlider esp() {
        XRayConfig config = XRayConfigManager.get();
        // 64 steps cover 8 to 512 blocks, and the end of the slider stores 0 for unlimited.
        return new RangeSlider(64, config.mobEspRangeBlocks, "option.evdatra.esp_range",
                Component.translatable("option.evdatra.range_unlimited"), blocks -> config.mobEspRangeBlocks = blocks);
    }
}
