// Stand-in for Minecraft's GuiGraphics (no registry serves it): records the text drawn in a GUI frame, draws nothing.
package net.minecraft.client.gui;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.chat.Component;

/** Host use: render a screen with a fresh instance, then read {@link #drawnText} (one entry per text drawn). */
public class GuiGraphics {
    public final List<String> drawnText = new ArrayList<>();

    /** drawString: returns the x after the text */
    public int m_280430_(Font font, Component text, int x, int y, int color) {
        drawnText.add(text.getString());
        return x + font.m_92852_(text);
    }

    /** drawCenteredString */
    public void m_280653_(Font font, Component text, int centerX, int y, int color) {
        m_280430_(font, text, centerX - font.m_92852_(text) / 2, y, color);
    }

    /** fill: nothing is recorded */
    public void m_280509_(int x1, int y1, int x2, int y2, int color) {
    }
}
