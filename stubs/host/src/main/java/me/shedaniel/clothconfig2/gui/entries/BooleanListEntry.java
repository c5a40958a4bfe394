// Stand-in for Cloth Config's BooleanListEntry (no registry serves it): only what this mod and the stand-ins use.
package me.shedaniel.clothconfig2.gui.entries;

import java.util.Arrays;
import java.util.List;
import java.util.Optional;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.Consumer;
import java.util.function.Supplier;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.network.chat.Component;

/** On/off row: a toggle button (the last child) and a reset-to-default button (the first child). */
public class BooleanListEntry extends TooltipListEntry<Boolean> {
    private final AtomicBoolean bool;
    private final Consumer<Boolean> saveConsumer;
    private final Supplier<Boolean> defaultValue;
    private final Button toggle;
    private final Button reset;

    /**
     * requiresRestart is ignored in this stub; in Cloth Config, changing an entry that requires a
     * restart makes saving ask for one.
     */
    public BooleanListEntry(Component fieldName, boolean value, Component resetButtonKey, Supplier<Boolean> defaultValue,
                            Consumer<Boolean> saveConsumer, Supplier<Optional<Component[]>> tooltipSupplier,
                            boolean requiresRestart) {
        super(fieldName, tooltipSupplier);
        this.bool = new AtomicBoolean(value);
        this.defaultValue = defaultValue;
        this.saveConsumer = saveConsumer;
        this.toggle = Button.m_253074_(label(), b -> bool.set(!bool.get())).m_252987_(0, 0, 108, 20).m_253136_();
        this.reset = Button.m_253074_(resetButtonKey, b -> bool.set(defaultValue.get())).m_252987_(0, 0, 40, 20).m_253136_();
    }

    private Component label() {
        return Component.m_237115_("text.cloth-config.boolean.value." + bool.get());
    }

    public Boolean getValue() {
        return bool.get();
    }

    public void save() {
        saveConsumer.accept(bool.get());
    }

    public void render(GuiGraphics g, int index, int y, int x, int entryWidth, int entryHeight,
                       int mouseX, int mouseY, boolean hovered, float delta) {
        super.render(g, index, y, x, entryWidth, entryHeight, mouseX, mouseY, hovered, delta);
        // The label follows the value every frame, since the value may change outside the toggle.
        toggle.m_93666_(label());
        reset.f_93623_ = !defaultValue.get().equals(bool.get());
        toggle.m_252865_(x + entryWidth - 150);
        toggle.m_253211_(y);
        reset.m_252865_(x + entryWidth - 40);
        reset.m_253211_(y);
        g.m_280430_(Minecraft.m_91087_().f_91062_, getFieldName(), x, y + 6, getPreferredTextColor());
        reset.m_88315_(g, mouseX, mouseY, delta);
        toggle.m_88315_(g, mouseX, mouseY, delta);
    }

    public List<? extends GuiEventListener> m_6702_() {
        return Arrays.asList(reset, toggle);
    }
}
