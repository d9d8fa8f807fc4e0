/*
 * Scrolls a panel taller than its viewport by moving the whole panel up by the offset, so each
 * widget's real screen position already includes the scroll and clicks reach the right widget. The
 * constructor fixes the viewport size and flattens the panel's widgets into the children list used
 * for input, focus and drawing. setPosition and setScrollAmount both re-place the panel, so one of
 * them must run before the widgets have correct positions. Input handlers take scrollbar drags and
 * wheel scrolling first and pass everything else to the superclass. A focus change scrolls the
 * focused widget into view.
 */
package dev.evdatra.gui;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.class_332;
import net.minecraft.class_339;
import net.minecraft.class_3532;
import net.minecraft.class_362;
import net.minecraft.class_364;
import net.minecraft.class_4068;
import net.minecraft.class_6379;
import net.minecraft.class_6382;

import org.jetbrains.annotations.Nullable;

/**
 * A scrolling viewport over a {@link GuiLayout.Panel}: the panel stays laid out at its natural
 * size and is slid behind a clip (vanilla {@code enableScissor}) by the scroll offset, with a
 * themed scrollbar, wheel scrolling and keyboard-focus tracking.
 */
public final class ScrollArea extends class_362 implements class_4068, class_6379 {
	/**
	 * Pixels moved per wheel unit: sy of 1 lowers the offset by 12 px, showing earlier content.
	 */
	private static final int SCROLL_STEP = 12;
	private static final int SCROLLBAR_WIDTH = 6;

	private final GuiLayout.Panel content;
	// Flat list of every widget the panel contains.
	private final List<class_339> widgets = new ArrayList<>();
	private final int width;
	private final int height;

	private int x;
	private int y;
	private double scroll;
	private boolean draggingScrollbar;

	/** Shows at most {@code viewportHeight} px of the content, growing 10 px for the scrollbar. */
	ScrollArea(GuiLayout.Panel content, int viewportHeight) {
		this.content = content;
		this.width = content.method_25368() + SCROLLBAR_WIDTH + 4;
		// Content shorter than the requested viewport shrinks the viewport to fit, which makes
		// maxScroll 0 and hides the scrollbar.
		this.height = Math.min(viewportHeight, content.method_25364());
		// The list is filled only here, at construction.
		content.method_48206(this.widgets::add);
	}

	public int getX() { return this.x; }

	public int getY() { return this.y; }

	public int getWidth() { return this.width; }

	public int getHeight() { return this.height; }

	public double scrollAmount() { return this.scroll; }

	/**
	 * For example, 300 px of content in a 120 px viewport gives 180.
	 */
	public int maxScroll() { return Math.max(0, this.content.method_25364() - this.height); }

	void setPosition(int x, int y) {
		this.x = x;
		this.y = y;
		// The offset is truncated to whole pixels, so 2.7 places the panel 2 px above the viewport
		// top.
		this.content.method_48229(x, y - (int) this.scroll);
	}

	void setScrollAmount(double amount) {
		// The offset is held within 0..maxScroll, and the panel is re-placed at once so widget
		// positions match it.
		this.scroll = class_3532.method_15350(amount, 0, this.maxScroll());
		this.content.method_48229(this.x, this.y - (int) this.scroll);
	}

	private boolean inside(double mx, double my) {
		return mx >= this.x && mx < this.x + this.width && my >= this.y && my < this.y + this.height;
	}

	private int scrollbarX() {
		return this.x + this.width - SCROLLBAR_WIDTH;
	}

	@Override
	public List<? extends class_364> method_25396() {
		return this.widgets;
	}

	// --- Input routing --------------------------------------------------------------------

	@Override
	public boolean method_25405(double mx, double my) {
		return this.inside(mx, my);
	}

	@Override
	public boolean method_25402(double mx, double my, int button) {
		if (!this.inside(mx, my)) return false;
		// A left click in the bar strip starts a drag and is consumed, so it never reaches a
		// widget beneath the bar; with nothing to scroll the strip behaves like content.
		if (button == 0 && this.maxScroll() > 0 && mx >= this.scrollbarX()) {
			this.draggingScrollbar = true;
			return true;
		}
		return super.method_25402(mx, my, button);
	}

	@Override
	public boolean method_25406(double mx, double my, int button) {
		// The drag ends on any release, even outside the area.
		this.draggingScrollbar = false;
		return super.method_25406(mx, my, button);
	}

	@Override
	public boolean method_25403(double mx, double my, int button, double dx, double dy) {
		if (this.draggingScrollbar) {
			int thumb = this.thumbHeight();
			if (this.height > thumb) {
				// Track travel (height - thumb) maps onto maxScroll: with height 120, thumb 48 and
				// maxScroll 180, 1 px of mouse movement scrolls 2.5 px.
				this.setScrollAmount(this.scroll + dy * this.maxScroll() / (this.height - thumb));
			}
			return true;
		}
		return super.method_25403(mx, my, button, dx, dy);
	}

	@Override
	public boolean method_25401(double mx, double my, double sx, double sy) {
		if (!this.inside(mx, my)) return false;
		// Children that consume the wheel take precedence; otherwise the area scrolls.
		if (super.method_25401(mx, my, sx, sy)) return true;
		// Returning false lets the wheel event go elsewhere when there is nothing to scroll.
		if (this.maxScroll() == 0) return false;
		this.setScrollAmount(this.scroll - sy * SCROLL_STEP);
		return true;
	}

	@Override
	public void method_25395(@Nullable class_364 focused) {
		super.method_25395(focused);
		if (focused instanceof class_339 widget) {
			// A widget above the viewport is scrolled down until its top meets the viewport top;
			// one below is scrolled until its bottom meets the viewport bottom.
			if (widget.method_46427() < this.y) {
				this.setScrollAmount(this.scroll - (this.y - widget.method_46427()));
			} else if (widget.method_46427() + widget.method_25364() > this.y + this.height) {
				this.setScrollAmount(this.scroll + widget.method_46427() + widget.method_25364() - (this.y + this.height));
			}
		}
	}

	// --- Rendering ------------------------------------------------------------------------

	private int thumbHeight() {
		// The thumb's share of the track matches the visible fraction, at least 8 px: 120 * 120 /
		// 300 = 48. Math.max guards against empty content.
		return class_3532.method_15340(this.height * this.height / Math.max(1, this.content.method_25364()), 8, this.height);
	}

	@Override
	public void method_25394(class_332 g, int mx, int my, float delta) {
		boolean hover = this.inside(mx, my);
		g.method_44379(this.x, this.y, this.x + this.width, this.y + this.height);
		for (class_339 widget : this.widgets) {
			// With the cursor outside the viewport, widgets get -1, -1, so clipped-off widgets
			// under the cursor don't react to hover.
			widget.method_25394(g, hover ? mx : -1, hover ? my : -1, delta);
		}
		g.method_44380();

		if (this.maxScroll() > 0) {
			int bar = this.scrollbarX();
			int thumb = this.thumbHeight();
			// The thumb top follows the offset: scroll 90 of 180 over 72 px of travel puts it 36
			// px below the top.
			int top = this.y + (int) Math.round(this.scroll * (this.height - thumb) / this.maxScroll());
			GlassTheme.scrollTrack(g, bar, this.y, bar + SCROLLBAR_WIDTH, this.y + this.height);
			GlassTheme.scrollThumb(g, bar, top, bar + SCROLLBAR_WIDTH, top + thumb, true);
		}
	}

	@Override
	public class_6379.class_6380 method_37018() {
		return this.method_25399() instanceof class_6379 entry ? entry.method_37018() : class_6379.class_6380.field_33784;
	}

	@Override
	public void method_37020(class_6382 output) {
		if (this.method_25399() instanceof class_6379 entry) entry.method_37020(output);
	}
}
