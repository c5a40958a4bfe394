// Stand-in for Minecraft's Component (no registry serves it): only what this mod and the stand-ins use.
package net.minecraft.network.chat;

/** A chat/GUI text: literal or translated through the active Language. */
public interface Component extends FormattedText {

    /** A text translated from {@code key}. */
    static MutableComponent m_237115_(String key) {
        return new MutableComponent(key, true);
    }

    /** A literal text. */
    static MutableComponent m_237113_(String text) {
        return new MutableComponent(text, false);
    }

    /** The empty text. */
    static MutableComponent m_237119_() {
        return new MutableComponent("", false);
    }
}
