// Stand-in for Minecraft's CycleButton (no registry serves it): a button stepping through its values on each click.
package net.minecraft.client.gui.components;

import java.util.List;
import java.util.function.Function;

import net.minecraft.client.Minecraft;
import net.minecraft.client.OptionInstance;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;

/**
 * Steps through its value list on each click and reports the new value. Unlike vanilla, holding
 * Shift does not step backwards, and scrolling over the button does not cycle it.
 */
public class CycleButton<T> extends AbstractWidget {
    private final Component name;
    private final List<T> values;
    private final Function<T, Component> valueName;
    private final OptionInstance.TooltipSupplier<T> tooltip;
    private final boolean displayOnlyValue;
    private final OnValueChange<T> onValueChange;
    private int index;

    private CycleButton(int x, int y, int width, int height, Component name, Builder<T> b, OnValueChange<T> change) {
        super(x, y, width, height, name);
        this.name = name;
        this.values = b.values;
        this.valueName = b.valueName;
        this.tooltip = b.tooltip;
        this.displayOnlyValue = b.displayOnlyValue;
        this.onValueChange = change;
        this.index = Math.max(0, values.indexOf(b.initial));
        show();
    }

    /** builder */
    public static <T> Builder<T> m_168894_(Function<T, Component> valueName) {
        return new Builder<>(valueName);
    }

    public T getValue() {
        return values.get(index);
    }

    /** A click steps to the next value (wrapping) and reports it. */
    @Override
    protected void m_5716_(double mouseX, double mouseY) {
        index = (index + 1) % values.size();
        show();
        onValueChange.onValueChange(this, getValue());
    }

    private void show() {
        Component value = valueName.apply(getValue());
        m_93666_(displayOnlyValue ? value : Component.m_237113_(name.getString() + ": " + value.getString()));
        if (tooltip != null) m_257544_(tooltip.apply(getValue()));
    }

    @Override
    protected void m_87963_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        graphics.m_280653_(Minecraft.m_91087_().f_91062_, m_6035_(), m_252754_() + width / 2,
                m_252907_() + (height - 8) / 2, f_93623_ ? 0xFFFFFF : 0xA0A0A0);
    }

    public interface OnValueChange<T> {
        void onValueChange(CycleButton<T> button, T value);
    }

    public static final class Builder<T> {
        private final Function<T, Component> valueName;
        private List<T> values = List.of();
        private T initial;
        private OptionInstance.TooltipSupplier<T> tooltip;
        private boolean displayOnlyValue;

        private Builder(Function<T, Component> valueName) {
            this.valueName = valueName;
        }

        /** withValues */
        @SafeVarargs
        public final Builder<T> m_168961_(T... values) {
            this.values = List.of(values);
            return this;
        }

        /** withInitialValue */
        public Builder<T> m_168948_(T initial) {
            this.initial = initial;
            return this;
        }

        /** withTooltip */
        public Builder<T> m_232498_(OptionInstance.TooltipSupplier<T> tooltip) {
            this.tooltip = tooltip;
            return this;
        }

        /** displayOnlyValue: the label is the value alone, not "name: value" */
        public Builder<T> m_168929_() {
            this.displayOnlyValue = true;
            return this;
        }

        /** create */
        public CycleButton<T> m_168936_(int x, int y, int width, int height, Component name,
                OnValueChange<T> onValueChange) {
            return new CycleButton<>(x, y, width, height, name, this, onValueChange);
        }
    }
}
