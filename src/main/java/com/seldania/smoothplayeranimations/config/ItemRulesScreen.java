/*
 * Edits the item animation rule list held in SmoothAnimConfig in place, with one row of widgets
 * per visible rule, and lets a ClipPickerScreen set a rule's animation from a grid of every
 * ClipChoice. Each row's widgets write straight into their ItemRule, so edits land in the live
 * config at once. A copy taken when the screen opens is put back on close, unless the done button
 * set saveOnClose, in which case AutoConfig saves instead. Wheel, scroll-bar clicks and drags
 * change scroll and then call m_232761_. m_7856_ creates widgets only for the rows from scroll
 * onward that fit. Both screens share the ScrollBar helper for drawing and for mapping the pointer
 * to a row.
 */
package com.seldania.smoothplayeranimations.config;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;

import com.seldania.smoothplayeranimations.config.SmoothAnimConfig.ClipChoice;
import com.seldania.smoothplayeranimations.config.SmoothAnimConfig.ItemRule;
import com.seldania.smoothplayeranimations.config.SmoothAnimConfig.MatchMode;
import com.seldania.smoothplayeranimations.config.SmoothAnimConfig.RuleType;
import com.seldania.smoothplayeranimations.config.SmoothAnimConfig.SwingKind;

import me.shedaniel.autoconfig.AutoConfig;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.CycleButton;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.CommonComponents;
import net.minecraft.network.chat.Component;

public final class ItemRulesScreen extends Screen {
	private static final int ROW_H = 24;
	private static final int TOP = 40;
	private static final int BOTTOM = 36;

	private final Screen parent;
	private final List<SmoothAnimConfig.ItemRule> rules;
	/**
	 * Deep copy taken before any edit; it is never handed out, and the close path copies it again,
	 * so the restored list never shares ItemRule objects with it.
	 */
	private final List<SmoothAnimConfig.ItemRule> originalRules;
	private boolean saveOnClose;
	private int scroll;
	private final ScrollBar bar = new ScrollBar();

	public ItemRulesScreen(Screen parent) {
		super(Component.m_237115_("smoothplayeranimations.rules.title"));
		this.parent = parent;
		this.rules = SmoothAnimConfig.get().itemAnims.rules;
		this.originalRules = copyRules(this.rules);
	}

	/**
	 * Copies each field into a fresh ItemRule; null entries are dropped, so a rollback after
	 * cancel also removes any nulls the list held.
	 */
	private static List<SmoothAnimConfig.ItemRule> copyRules(List<SmoothAnimConfig.ItemRule> source) {
		List<SmoothAnimConfig.ItemRule> copy = new ArrayList<>(source.size());
		for (var r : source) {
			if (r == null) continue;
			var c = new SmoothAnimConfig.ItemRule();
			c.item = r.item; c.match = r.match; c.type = r.type;
			c.swingKind = r.swingKind; c.customClip = r.customClip; c.animation = r.animation;
			copy.add(c);
		}
		return copy;
	}

	/**
	 * Rows that fit between the title band and the bottom buttons, never fewer than one. With a
	 * height of 240, (240 - 40 - 36) / 24 = 6.
	 */
	private int visibleRows() {
		return Math.max(1, (f_96544_ - TOP - BOTTOM) / ROW_H);
	}

	private static <T> CycleButton.Builder<T> cycle(Function<T, Component> nameFn, T initial) {
		return CycleButton.<T>m_168894_(nameFn).m_168948_(initial);
	}

	@Override
	protected void m_7856_() {
		int totalW = Math.min(620, f_96543_ - 20);
		int x0 = (f_96543_ - totalW) / 2;
		int gap = 4, wDel = 20, wFill = 44;
		// Fixed widths go to the delete and fill buttons and to five gaps; the rest is split 30,
		// 27 and 18 percent, and the animation column takes the remainder. At width 640, totalW is
		// 620 and rest is 536, so the columns get 160, 144, 96 and 136.
		int rest = totalW - wDel - wFill - gap * 5;
		int wItem = rest * 30 / 100, wMatch = rest * 27 / 100, wType = rest * 18 / 100;
		int wAnim = rest - wItem - wMatch - wType;

		bar.x = x0 + totalW + 4;
		bar.top = TOP;
		// Bar height covers the rows' area minus the 4 pixels left below the last row's 20-pixel
		// widgets.
		bar.h = visibleRows() * ROW_H - 4;

		// Keeps the last page full, after a removal or a resize. For example, 10 rules with 8
		// visible at scroll 2 become 9 rules, and scroll is clamped to 1.
		scroll = Math.max(0, Math.min(scroll, rules.size() - visibleRows()));
		int last = Math.min(rules.size(), scroll + visibleRows());
		for (int i = scroll; i < last; i++) {
			ItemRule rule = rules.get(i);
			// Only rows being shown get defaults for null fields, so off-screen rules keep their
			// nulls until they are scrolled into view.
			if (rule.item == null) rule.item = "";
			if (rule.match == null) rule.match = MatchMode.EXACT;
			if (rule.type == null) rule.type = RuleType.HOLD;
			if (rule.animation == null) rule.animation = ClipChoice.DEFAULT_PUNCH;
			if (rule.swingKind == null) rule.swingKind = SwingKind.SWORD;
			if (rule.customClip == null) rule.customClip = "";
			int y = TOP + (i - scroll) * ROW_H;
			int x = x0;

			EditBox box = new EditBox(this.f_96547_, x, y, wItem, 20, Component.m_237115_("smoothplayeranimations.rules.item"));
			box.m_94199_(200);
			box.m_94144_(rule.item);
			box.m_257771_(Component.m_237115_("smoothplayeranimations.rules.item_hint"));
			box.m_94151_(s -> rule.item = s.trim());
			box.m_257544_(Tooltip.m_257550_(Component.m_237115_("smoothplayeranimations.rules.item.tooltip")));
			m_142416_(box);
			x += wItem + gap;

			// Acts only when f_91074_ is set and its m_21205_ stack isn't empty. The item box is
			// then filled with that item's id from BuiltInRegistries, and the match is forced to
			// EXACT before m_232761_.
			m_142416_(Button.m_253074_(Component.m_237115_("smoothplayeranimations.rules.fill"), b -> {
				Minecraft mc = Minecraft.m_91087_();
				if (mc.f_91074_ != null && !mc.f_91074_.m_21205_().m_41619_()) {
					box.m_94144_(BuiltInRegistries.f_257033_.m_7981_(mc.f_91074_.m_21205_().m_41720_()).toString());
					rule.match = MatchMode.EXACT;
					m_232761_();
				}
			}).m_252987_(x, y, wFill, 20).m_257505_(Tooltip.m_257550_(Component.m_237115_("smoothplayeranimations.rules.fill.tooltip")))
					.m_253136_());
			x += wFill + gap;

			m_142416_(cycle(MatchMode::label, rule.match).m_168961_(MatchMode.values())
					.m_232498_(v -> Tooltip.m_257550_(v.tooltip())).m_168929_()
					.m_168936_(x, y, wMatch, 20, Component.m_237115_("smoothplayeranimations.rules.match"),
							(b, v) -> rule.match = v));
			x += wMatch + gap;

			m_142416_(cycle(RuleType::label, rule.type).m_168961_(RuleType.values())
					.m_232498_(v -> Tooltip.m_257550_(v.tooltip())).m_168929_()
					.m_168936_(x, y, wType, 20, Component.m_237115_("smoothplayeranimations.rules.type"),
							(b, v) -> { rule.type = v; m_232761_(); }));
			x += wType + gap;

			if (rule.type == RuleType.SWING) {
				boolean custom = rule.swingKind == SwingKind.CUSTOM;
				// A CUSTOM kind splits the column between the kind cycle and a clip-name box; with
				// wAnim 136, they get 68 and 64 pixels after the gap.
				int wKind = custom ? wAnim / 2 : wAnim;
				m_142416_(cycle(SwingKind::label, rule.swingKind).m_168961_(SwingKind.values())
						.m_232498_(v -> Tooltip.m_257550_(v.tooltip())).m_168929_()
						.m_168936_(x, y, wKind, 20, Component.m_237115_("smoothplayeranimations.rules.kind"),
								(b, v) -> { rule.swingKind = v; m_232761_(); }));
				if (custom) {
					EditBox clipBox = new EditBox(this.f_96547_, x + wKind + gap, y, wAnim - wKind - gap, 20,
							Component.m_237115_("smoothplayeranimations.rules.clip"));
					clipBox.m_94199_(200);
					clipBox.m_94144_(rule.customClip);
					clipBox.m_257771_(Component.m_237115_("smoothplayeranimations.rules.clip_hint"));
					clipBox.m_94151_(s -> rule.customClip = s.trim());
					clipBox.m_257544_(Tooltip.m_257550_(Component.m_237115_("smoothplayeranimations.rules.clip.tooltip")));
					m_142416_(clipBox);
				}
			} else {
				// Opens the picker on this same rule object, so picking a clip writes into it
				// before switching back to this screen.
				m_142416_(Button.m_253074_(rule.animation.label(),
						b -> f_96541_.m_91152_(new ClipPickerScreen(this, rule)))
						.m_257505_(Tooltip.m_257550_(Component.m_237115_("smoothplayeranimations.rules.anim.tooltip")))
						.m_252987_(x, y, wAnim, 20).m_253136_());
			}

			x += wAnim + gap;
			// Index captured when the row was made; removal uses it directly, so it depends on the
			// rows being made again through m_232761_ after each change to the list.
			final int idx = i;
			Button del = Button.m_253074_(Component.m_237113_("×"), b -> {
				rules.remove(idx);
				m_232761_();
			}).m_252987_(x, y, wDel, 20).m_253136_();
			del.m_257544_(Tooltip.m_257550_(Component.m_237115_("smoothplayeranimations.rules.delete.tooltip")));
			m_142416_(del);
		}

		int by = this.f_96544_ - BOTTOM + 8;
		m_142416_(Button.m_253074_(Component.m_237115_("smoothplayeranimations.rules.add"), b -> {
			rules.add(new ItemRule());
			// Jumps to the last page so the new empty rule is on screen.
			scroll = Math.max(0, rules.size() - visibleRows());
			m_232761_();
		}).m_252987_(this.f_96543_ / 2 - 154, by, 150, 20).m_253136_());
		// Only this button sets saveOnClose; any other way of closing rolls the edits back.
		m_142416_(Button.m_253074_(CommonComponents.f_130655_, b -> { saveOnClose = true; m_7379_(); })
				.m_252987_(this.f_96543_ / 2 + 4, by, 150, 20).m_253136_());
	}

	@Override
	public boolean m_6050_(double mx, double my, double amount) {
		int max = Math.max(0, rules.size() - visibleRows());
		// Moves one row per wheel event whatever the amount, with a positive amount lowering
		// scroll. Clamped to 0..max, so with 10 rules and 6 visible rows, scroll stays within
		// 0..4.
		int next = Math.max(0, Math.min(max, scroll - (int) Math.signum(amount)));
		if (next != scroll) {
			scroll = next;
			m_232761_();
		}
		return true;
	}

	private void scrollTo(double my) {
		int max = Math.max(0, rules.size() - visibleRows());
		// Same clamp as the wheel, since dragTo returns values below zero or past the end when the
		// pointer is beyond the track.
		int next = Math.max(0, Math.min(max, bar.dragTo(my, rules.size(), visibleRows())));
		if (next != scroll) {
			scroll = next;
			m_232761_();
		}
	}

	@Override
	public boolean m_6375_(double mx, double my, int button) {
		// Only the left button grabs the bar, and hit is false when all rules fit, so clicks there
		// then go to the widgets.
		if (button == 0 && bar.hit(mx, my, rules.size(), visibleRows())) {
			bar.dragging = true;
			scrollTo(my);
			return true;
		}
		return super.m_6375_(mx, my, button);
	}

	@Override
	public boolean m_7979_(double mx, double my, int button, double ddx, double ddy) {
		if (bar.dragging) {
			scrollTo(my);
			return true;
		}
		return super.m_7979_(mx, my, button, ddx, ddy);
	}

	@Override
	public boolean m_6348_(double mx, double my, int button) {
		// Cleared on any release, even one away from the bar.
		bar.dragging = false;
		return super.m_6348_(mx, my, button);
	}

	@Override
	public void m_88315_(GuiGraphics g, int mouseX, int mouseY, float delta) {
		super.m_88315_(g, mouseX, mouseY, delta);
		g.m_280653_(f_96547_, f_96539_, f_96543_ / 2, 12, 0xFFFFFF);
		bar.draw(g, rules.size(), visibleRows(), scroll);
		if (rules.isEmpty()) {
			g.m_280653_(f_96547_, Component.m_237115_("smoothplayeranimations.rules.empty"),
					f_96543_ / 2, f_96544_ / 2 - 20, 0xA0A0A0);
		} else if (rules.size() > visibleRows()) {
			// Shows the 1-based range of shown rows, such as "3-8 / 10" for scroll 2 with 6
			// visible rows.
			g.m_280653_(f_96547_, Component.m_237113_((scroll + 1) + "-" + Math.min(rules.size(), scroll + visibleRows()) + " / " + rules.size()),
					f_96543_ / 2, TOP - 12, 0x808080);
		}
	}

	/** 只有点完成时才写盘；否则回滚到打开时的快照 */
	@Override
	public void m_7379_() {
		// rules is the config's own list, so it is cleared and refilled in place rather than
		// replaced; the refill uses a fresh copy of the snapshot, leaving originalRules untouched.
		if (saveOnClose) {
			AutoConfig.getConfigHolder(SmoothAnimConfig.class).save();
		} else {
			rules.clear();
			rules.addAll(copyRules(originalRules));
		}
		f_96541_.m_91152_(parent);
	}

	/** 滚动条：可点击拖动 */
	static final class ScrollBar {
		/**
		 * Position and track height are set by the owning screen's m_7856_ before draw, hit or
		 * dragTo is used.
		 */
		int x, top, h;
		boolean dragging;

		void draw(GuiGraphics g, int total, int visible, int scroll) {
			// Nothing is drawn when everything fits, which also keeps the division by total -
			// visible below from seeing zero.
			if (total <= visible) return;
			g.m_280509_(x, top, x + 6, top + h, 0xFF000000);
			int th = thumbH(total, visible);
			// The thumb travels the free track in proportion to scroll. With h 140, 10 total and 6
			// visible, the thumb is max(10, 140 * 6 / 10) = 84 tall, and scroll 2 puts it 56 * 2 /
			// 4 = 28 pixels down.
			int ty = top + (h - th) * scroll / (total - visible);
			g.m_280509_(x, ty, x + 6, ty + th, 0xFF808080);
			g.m_280509_(x, ty, x + 5, ty + th - 1, 0xFFC0C0C0);
		}

		int thumbH(int total, int visible) {
			// Never shorter than 10 pixels, so it stays grabbable with long lists.
			return Math.max(10, h * visible / Math.max(1, total));
		}

		boolean hit(double mx, double my, int total, int visible) {
			return total > visible && mx >= x && mx < x + 6 && my >= top && my < top + h;
		}

		/** 指针 y -> 滚动行号（滑块居中） */
		int dragTo(double my, int total, int visible) {
			int th = thumbH(total, visible);
			// Fraction of the free track covered, measured from the thumb's centre so the thumb
			// centres on the pointer. In the example above, a pointer 70 pixels below top gives
			// (70 - 42) / 56 = 0.5, which rounds to row 2.
			double t = (my - top - th / 2.0) / Math.max(1, h - th);
			return (int) Math.round(t * (total - visible));
		}
	}

	static final class ClipPickerScreen extends Screen {
		private static final int AREA_TOP = 26;
		private static final int AREA_BOTTOM_MARGIN = 34;
		private static final int CELL_H = 22;

		private final ItemRulesScreen parent;
		private final ItemRule rule;
		private int scroll;
		private final ScrollBar bar = new ScrollBar();

		ClipPickerScreen(ItemRulesScreen parent, ItemRule rule) {
			super(Component.m_237115_("smoothplayeranimations.rules.pick"));
			this.parent = parent;
			this.rule = rule;
		}

		private int cols() {
			// One to three columns of about 170 pixels each; width 400 gives 380 / 170 = 2.
			return Math.max(1, Math.min(3, (f_96543_ - 20) / 170));
		}

		private int totalRows() {
			int cols = cols();
			// Ceiling division: 7 choices in 2 columns need 4 rows.
			return (ClipChoice.values().length + cols - 1) / cols;
		}

		private int visibleRows() {
			return Math.max(1, (f_96544_ - AREA_TOP - AREA_BOTTOM_MARGIN) / CELL_H);
		}

		@Override
		protected void m_7856_() {
			ClipChoice[] all = ClipChoice.values();
			int cols = cols();
			// Cell width is capped at 166; at width 400 it is min(166, 186) = 166.
			int w = Math.min(166, (f_96543_ - 20) / cols - 4);
			int rows = totalRows();
			int visRows = visibleRows();
			scroll = Math.max(0, Math.min(scroll, rows - visRows));

			int x0 = (f_96543_ - cols * (w + 4)) / 2;
			// When every row fits, the grid is centred vertically in the area; otherwise it starts
			// at the area's top.
			int y0 = rows <= visRows ? AREA_TOP + (f_96544_ - AREA_TOP - AREA_BOTTOM_MARGIN - rows * CELL_H) / 2 : AREA_TOP;

			bar.x = x0 + cols * (w + 4) + 2;
			bar.top = AREA_TOP;
			bar.h = visRows * CELL_H - 2;

			for (int i = 0; i < all.length; i++) {
				int row = i / cols;
				// Cells in rows scrolled out of view are skipped, not created.
				if (row < scroll || row >= scroll + visRows) continue;
				ClipChoice c = all[i];
				int x = x0 + (i % cols) * (w + 4);
				int y = y0 + (row - scroll) * CELL_H;
				Button b = Button.m_253074_(c.label(), btn -> {
					rule.animation = c;
					f_96541_.m_91152_(parent);
				}).m_252987_(x, y, w, 20).m_253136_();
				// False only for the button of the clip the rule already uses.
				b.f_93623_ = c != rule.animation;
				m_142416_(b);
			}

			m_142416_(Button.m_253074_(CommonComponents.f_130656_, b -> f_96541_.m_91152_(parent))
					.m_252987_(this.f_96543_ / 2 - 75, this.f_96544_ - AREA_BOTTOM_MARGIN + 8, 150, 20).m_253136_());
		}

		@Override
		public boolean m_6050_(double mx, double my, double amount) {
			// Counts grid rows rather than choices, so one wheel step moves a whole row of cells.
			int max = Math.max(0, totalRows() - visibleRows());
			int next = Math.max(0, Math.min(max, scroll - (int) Math.signum(amount)));
			if (next != scroll) {
				scroll = next;
				m_232761_();
			}
			return true;
		}

		private void scrollTo(double my) {
			int max = Math.max(0, totalRows() - visibleRows());
			int next = Math.max(0, Math.min(max, bar.dragTo(my, totalRows(), visibleRows())));
			if (next != scroll) {
				scroll = next;
				m_232761_();
			}
		}

		@Override
		public boolean m_6375_(double mx, double my, int button) {
			if (button == 0 && bar.hit(mx, my, totalRows(), visibleRows())) {
				bar.dragging = true;
				scrollTo(my);
				return true;
			}
			return super.m_6375_(mx, my, button);
		}

		@Override
		public boolean m_7979_(double mx, double my, int button, double ddx, double ddy) {
			if (bar.dragging) {
				scrollTo(my);
				return true;
			}
			return super.m_7979_(mx, my, button, ddx, ddy);
		}

		@Override
		public boolean m_6348_(double mx, double my, int button) {
			bar.dragging = false;
			return super.m_6348_(mx, my, button);
		}

		@Override
		public void m_88315_(GuiGraphics g, int mouseX, int mouseY, float delta) {
			super.m_88315_(g, mouseX, mouseY, delta);
			g.m_280653_(f_96547_, f_96539_, f_96543_ / 2, 10, 0xFFFFFF);
			bar.draw(g, totalRows(), visibleRows(), scroll);
			if (totalRows() > visibleRows()) {
				g.m_280653_(f_96547_, Component.m_237113_((scroll + 1) + "-" + Math.min(totalRows(), scroll + visibleRows()) + " / " + totalRows()),
						f_96543_ / 2, f_96544_ - AREA_BOTTOM_MARGIN + 2, 0x808080);
			}
		}

		@Override
		public void m_7379_() {
			// Leaving without picking changes nothing on the rule.
			f_96541_.m_91152_(parent);
		}
	}
}
