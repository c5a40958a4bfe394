// Stand-in for Minecraft's Overlay (no registry serves it): the loading overlay type; the host never shows one.
package net.minecraft.client.gui.screens;

public abstract class Overlay {
}
