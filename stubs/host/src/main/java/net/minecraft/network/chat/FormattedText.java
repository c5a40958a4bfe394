// Stand-in for Minecraft's FormattedText (no registry serves it): only what this mod and the stand-ins use.
package net.minecraft.network.chat;

/** Text that can be measured and drawn. */
public interface FormattedText {
    /** The plain text, translations resolved. */
    String getString();
}
