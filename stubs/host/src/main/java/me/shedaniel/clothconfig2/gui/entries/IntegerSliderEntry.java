// Stand-in for Cloth Config's IntegerSliderEntry (no registry serves it): only what the stand-ins and the start use.
package me.shedaniel.clothconfig2.gui.entries;

import java.util.List;
import java.util.Optional;
import java.util.function.Consumer;
import java.util.function.Supplier;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractSliderButton;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.network.chat.Component;

/** Whole-number row: a slider over [min, max] (its only child) showing {@code name: value}, rounded to a whole. */
public class IntegerSliderEntry extends TooltipListEntry<Integer> {
    private final int min, max;
    private final Consumer<Integer> saveConsumer;
    private final AbstractSliderButton slider;
    private int value;

    public IntegerSliderEntry(Component fieldName, int min, int max, int value, Consumer<Integer> saveConsumer,
                              Supplier<Optional<Component[]>> tooltipSupplier) {
        super(fieldName, tooltipSupplier);
        this.min = min;
        this.max = max;
        this.value = value;
        this.saveConsumer = saveConsumer;
        // The slider is the row's only widget, with no reset-to-default button, unlike Cloth
        // Config's slider entry, which also takes a reset key and a default supplier.
        this.slider = new AbstractSliderButton(0, 0, 148, 20, label(), (double) (value - min) / (max - min)) {
            @Override
            protected void m_5695_() {
                m_93666_(label());
            }

            @Override
            protected void m_5697_() {
                IntegerSliderEntry.this.value = min + (int) Math.round(f_93577_ * (max - min));
            }
        };
    }

    private Component label() {
        return Component.m_237113_(getFieldName().getString() + ": " + value);
    }

    public int getMin() {
        return min;
    }

    public int getMax() {
        return max;
    }

    public Integer getValue() {
        return value;
    }

    public void save() {
        saveConsumer.accept(value);
    }

    public void render(GuiGraphics g, int index, int y, int x, int entryWidth, int entryHeight,
                       int mouseX, int mouseY, boolean hovered, float delta) {
        super.render(g, index, y, x, entryWidth, entryHeight, mouseX, mouseY, hovered, delta);
        slider.m_252865_(x + entryWidth - 149);
        slider.m_253211_(y);
        g.m_280430_(Minecraft.m_91087_().f_91062_, getFieldName(), x, y + 6, getPreferredTextColor());
        slider.m_88315_(g, mouseX, mouseY, delta);
    }

    public List<? extends GuiEventListener> m_6702_() {
        return List.of(slider);
    }
}
