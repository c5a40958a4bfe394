// Stand-in for Minecraft's NarratableEntry (no registry serves it): a marker, narration is not simulated.
package net.minecraft.client.gui.narration;

public interface NarratableEntry {
}
