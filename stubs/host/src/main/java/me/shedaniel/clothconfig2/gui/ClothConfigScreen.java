// Stand-in for Cloth Config's config screen (no registry serves it): only what AutoConfig and the start use.
package me.shedaniel.clothconfig2.gui;

import java.util.List;
import java.util.Map;
import me.shedaniel.clothconfig2.api.AbstractConfigListEntry;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.CommonComponents;
import net.minecraft.network.chat.Component;

/**
 * The screen AutoConfig generates: one tab per category, the rows of the current tab listed under them. How the
 * start drives it:
 * <ul>
 * <li>After opening it, render one frame ({@code m_88315_}): rows place their widgets while rendering.</li>
 * <li>Labels are translatable Components: compare {@code getString()} with {@code Component.m_237115_(key).getString()}.
 *     Tabs (only with more than one category) are Buttons labelled {@code text.autoconfig.<name>.category.<category>}
 *     ("default" for untagged fields); pressing one shows its rows.</li>
 * <li>A row is a child ({@code m_6702_()}) of type {@link AbstractConfigListEntry}, labelled ({@code getFieldName()})
 *     {@code text.autoconfig.<name>.option.<field path>} (e.g. {@code ...option.general.smoothness}); nested objects
 *     are listed expanded. {@code getValue()} is its unsaved value.</li>
 * <li>Toggle: the row's last child widget is its toggle Button; click its centre through the screen's
 *     {@code m_6375_(x, y, 0)}. Number: the row's only child is a slider over the field's bounds; a click there
 *     sets the value from its x (rounded). A provider's row (the item-rules row) has one Button opening its own screen.</li>
 * <li>Save: the Button with message {@code CommonComponents.f_130655_} writes every row (all tabs) into the config
 *     object, runs the holder's save (listeners, then file) and returns to the parent. Cancel
 *     ({@code CommonComponents.f_130656_}, or {@code m_7379_}) returns to the parent writing nothing.</li>
 * </ul>
 */
public class ClothConfigScreen extends Screen {
    private static final int TOP = 50;
    private static final int ROW_H = 24;
    private static final int BOTTOM = 36;

    private final Screen parent;
    private final Map<String, List<AbstractConfigListEntry<?>>> categories;
    private final Runnable onSave;
    private String selected;
    private int scroll;

    /** @param categories rows per tab, keyed by the tab's translation key, in tab order */
    public ClothConfigScreen(Screen parent, Component title, Map<String, List<AbstractConfigListEntry<?>>> categories,
                             Runnable onSave) {
        super(title);
        this.parent = parent;
        this.categories = categories;
        this.onSave = onSave;
        this.selected = categories.keySet().iterator().next();
    }

    @Override
    protected void m_7856_() {
        // Tabs and the bottom buttons come first among the children, so they take a click before a scrolled row.
        if (categories.size() > 1) {
            int x = f_96543_ / 2 - categories.size() * 52;
            for (String key : categories.keySet()) {
                Button tab = Button.m_253074_(Component.m_237115_(key), b -> {
                    selected = key;
                    scroll = 0;
                    m_232761_();
                }).m_252987_(x, 24, 100, 20).m_253136_();
                tab.f_93623_ = !key.equals(selected);
                m_142416_(tab);
                x += 104;
            }
        }
        int by = f_96544_ - BOTTOM + 8;
        m_142416_(Button.m_253074_(CommonComponents.f_130656_, b -> m_7379_())
                .m_252987_(f_96543_ / 2 - 154, by, 150, 20).m_253136_());
        m_142416_(Button.m_253074_(CommonComponents.f_130655_, b -> {
            categories.values().forEach(rows -> rows.forEach(AbstractConfigListEntry::save));
            onSave.run();
            m_7379_();
        }).m_252987_(f_96543_ / 2 + 4, by, 150, 20).m_253136_());
        categories.get(selected).forEach(this::m_7787_);
    }

    /** Back to the parent; unsaved edits are dropped with this screen. */
    @Override
    public void m_7379_() {
        f_96541_.m_91152_(parent);
    }

    @Override
    public boolean m_6050_(double mx, double my, double amount) {
        int max = Math.max(0, categories.get(selected).size() * ROW_H - (f_96544_ - TOP - BOTTOM));
        scroll = Math.max(0, Math.min(max, scroll - (int) Math.signum(amount) * ROW_H));
        return true;
    }

    @Override
    public void m_88315_(GuiGraphics g, int mouseX, int mouseY, float delta) {
        super.m_88315_(g, mouseX, mouseY, delta);
        g.m_280653_(f_96547_, f_96539_, f_96543_ / 2, 8, 0xFFFFFF);
        List<AbstractConfigListEntry<?>> rows = categories.get(selected);
        int w = Math.min(400, f_96543_ - 20);
        int x = (f_96543_ - w) / 2;
        for (int i = 0; i < rows.size(); i++) {
            int y = TOP + i * ROW_H - scroll;
            boolean hovered = mouseX >= x && mouseX < x + w && mouseY >= y && mouseY < y + 20;
            rows.get(i).render(g, i, y, x, w, 20, mouseX, mouseY, hovered, delta);
        }
    }
}
