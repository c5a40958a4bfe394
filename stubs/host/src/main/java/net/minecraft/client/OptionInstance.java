// Stand-in for Minecraft's OptionInstance (no registry serves it): only its per-value tooltip supplier.
package net.minecraft.client;

import net.minecraft.client.gui.components.Tooltip;

public final class OptionInstance<T> {
    private OptionInstance() {}

    public interface TooltipSupplier<T> {
        Tooltip apply(T value);
    }
}
