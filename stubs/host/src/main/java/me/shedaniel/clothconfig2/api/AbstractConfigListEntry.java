// Stand-in for Cloth Config's AbstractConfigListEntry (no registry serves it): only what this mod and the stand-ins use.
package me.shedaniel.clothconfig2.api;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.events.AbstractContainerEventHandler;
import net.minecraft.client.gui.narration.NarratableEntry;
import net.minecraft.network.chat.Component;

/**
 * One labelled row of a config screen. Its widgets are its children (m_6702_), placed by render; input offered to
 * the row goes to them.
 */
public abstract class AbstractConfigListEntry<T> extends AbstractContainerEventHandler implements NarratableEntry {
    private final Component fieldName;

    protected AbstractConfigListEntry(Component fieldName) {
        this.fieldName = fieldName;
    }

    public Component getFieldName() {
        return fieldName;
    }

    public int getPreferredTextColor() {
        return 0xFFFFFF;
    }

    /** The value as edited on screen (not yet saved). */
    public abstract T getValue();

    /** Writes the edited value into the config object. */
    public abstract void save();

    /** Draws the row with its top-left corner at (x, y) and places its widgets there. */
    public abstract void render(GuiGraphics g, int index, int y, int x, int entryWidth, int entryHeight,
                                int mouseX, int mouseY, boolean hovered, float delta);
}
