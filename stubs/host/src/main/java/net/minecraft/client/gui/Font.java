// Stand-in for Minecraft's Font (no registry serves it): text width only, a fixed 6 px per character.
package net.minecraft.client.gui;

import net.minecraft.network.chat.FormattedText;

public class Font {
    /** lineHeight */
    public final int f_92710_ = 9;

    /** width */
    public int m_92852_(FormattedText text) {
        return text.getString().length() * 6;
    }
}
