// Stand-in for Minecraft's EditBox (no registry serves it): a text field typed into at its end while focused.
package net.minecraft.client.gui.components;

import java.util.function.Consumer;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;

/**
 * Text is typed and erased only at its end, with no cursor, selection or filter. Backspace is the
 * only key handled, where vanilla also handles arrows, Delete, Home, End and clipboard shortcuts.
 */
public class EditBox extends AbstractWidget {
    private static final int KEY_BACKSPACE = 259;
    private final Font font;
    private String value = "";
    private int maxLength = 32;
    private Component hint;
    private Consumer<String> responder;

    public EditBox(Font font, int x, int y, int width, int height, Component message) {
        super(x, y, width, height, message);
        this.font = font;
    }

    /** setMaxLength */
    public void m_94199_(int maxLength) {
        this.maxLength = maxLength;
        if (value.length() > maxLength) changeTo(value.substring(0, maxLength));
    }

    /** getValue */
    public String m_94155_() {
        return value;
    }

    /** setValue: cut to the maximum length; the responder hears it. */
    public void m_94144_(String text) {
        changeTo(text.length() > maxLength ? text.substring(0, maxLength) : text);
    }

    /** setHint: shown while empty and unfocused */
    public void m_257771_(Component hint) {
        this.hint = hint;
    }

    /** setResponder */
    public void m_94151_(Consumer<String> responder) {
        this.responder = responder;
    }

    private void changeTo(String text) {
        value = text;
        if (responder != null) responder.accept(text);
    }

    @Override
    public boolean m_5534_(char c, int modifiers) {
        if (!f_93624_ || !m_93696_()) return false;
        // Accepts the section sign, which vanilla rejects as a typed character.
        if (value.length() < maxLength && c >= ' ' && c != 127) changeTo(value + c);
        return true;
    }

    @Override
    public boolean m_7933_(int key, int scanCode, int modifiers) {
        if (!f_93624_ || !m_93696_() || key != KEY_BACKSPACE) return false;
        if (!value.isEmpty()) changeTo(value.substring(0, value.length() - 1));
        return true;
    }

    @Override
    protected void m_87963_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        boolean showHint = value.isEmpty() && !m_93696_() && hint != null;
        graphics.m_280430_(font, showHint ? hint : Component.m_237113_(value), m_252754_() + 4,
                m_252907_() + (height - 8) / 2, showHint ? 0x707070 : 0xE0E0E0);
    }
}
