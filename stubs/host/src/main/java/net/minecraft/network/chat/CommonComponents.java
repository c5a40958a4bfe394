// Stand-in for Minecraft's CommonComponents (no registry serves it): only what this mod and the stand-ins use.
package net.minecraft.network.chat;

/** Shared button labels. */
public final class CommonComponents {
    private CommonComponents() {}

    /** "Done". */
    public static final Component f_130655_ = Component.m_237115_("gui.done");
    /** "Cancel". */
    public static final Component f_130656_ = Component.m_237115_("gui.cancel");
    /** "Yes". */
    public static final Component f_130657_ = Component.m_237115_("gui.yes");
    /** "No". */
    public static final Component f_130658_ = Component.m_237115_("gui.no");
}
