// Stand-in for Cloth Config's TooltipListEntry (no registry serves it): only what this mod and the stand-ins use.
package me.shedaniel.clothconfig2.gui.entries;

import java.util.Optional;
import java.util.function.Supplier;
import me.shedaniel.clothconfig2.api.AbstractConfigListEntry;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;

/** A row that shows its tooltip lines under the pointer while hovered. */
public abstract class TooltipListEntry<T> extends AbstractConfigListEntry<T> {
    private final Supplier<Optional<Component[]>> tooltipSupplier;

    protected TooltipListEntry(Component fieldName, Supplier<Optional<Component[]>> tooltipSupplier) {
        super(fieldName);
        this.tooltipSupplier = tooltipSupplier;
    }

    public void render(GuiGraphics g, int index, int y, int x, int entryWidth, int entryHeight,
                       int mouseX, int mouseY, boolean hovered, float delta) {
        if (!hovered) return;
        Component[] lines = tooltipSupplier.get().orElse(new Component[0]);
        for (int i = 0; i < lines.length; i++) {
            g.m_280430_(Minecraft.m_91087_().f_91062_, lines[i], mouseX, mouseY + 12 + i * 10, 0xFFFFFF);
        }
    }
}
