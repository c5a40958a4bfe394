// Stand-in for Forge's ConfigScreenHandler (no registry serves it): only what this mod and the start use.
package net.minecraftforge.client;

import java.util.function.BiFunction;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;
import net.minecraftforge.fml.IExtensionPoint;

/** The mod list's config button. */
public class ConfigScreenHandler {
    /** Builds the mod's config screen from the game and the parent screen. */
    public record ConfigScreenFactory(BiFunction<Minecraft, Screen, Screen> screenFunction)
            implements IExtensionPoint<ConfigScreenFactory> {
    }
}
