// Stand-in for Cloth Config's IntegerListEntry (no registry serves it): only what the stand-ins use.
package me.shedaniel.clothconfig2.gui.entries;

import java.util.List;
import java.util.Optional;
import java.util.function.Consumer;
import java.util.function.Supplier;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.network.chat.Component;

/** Whole-number row: a text box (its only child); the typed number is clamped into [min, max], other text ignored. */
public class IntegerListEntry extends TooltipListEntry<Integer> {
    private final Consumer<Integer> saveConsumer;
    private final EditBox box;
    private int value;

    public IntegerListEntry(Component fieldName, int value, int min, int max, Consumer<Integer> saveConsumer,
                            Supplier<Optional<Component[]>> tooltipSupplier) {
        super(fieldName, tooltipSupplier);
        this.value = value;
        this.saveConsumer = saveConsumer;
        this.box = new EditBox(Minecraft.m_91087_().f_91062_, 0, 0, 148, 20, fieldName);
        box.m_94144_(String.valueOf(value));
        box.m_94151_(s -> {
            try {
                this.value = Math.max(min, Math.min(max, Integer.parseInt(s.trim())));
            } catch (NumberFormatException ignored) {
                // Keeps the last valid number.
            }
        });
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
        box.m_252865_(x + entryWidth - 149);
        box.m_253211_(y);
        g.m_280430_(Minecraft.m_91087_().f_91062_, getFieldName(), x, y + 6, getPreferredTextColor());
        box.m_88315_(g, mouseX, mouseY, delta);
    }

    public List<? extends GuiEventListener> m_6702_() {
        return List.of(box);
    }
}
