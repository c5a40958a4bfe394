// Stand-in for Minecraft's AbstractContainerEventHandler (no registry serves it): the focused child and drag flag.
package net.minecraft.client.gui.components.events;

public abstract class AbstractContainerEventHandler implements ContainerEventHandler {
    private GuiEventListener focused;
    private boolean dragging;

    @Override
    public boolean m_7282_() {
        return dragging;
    }

    @Override
    public void m_7897_(boolean dragging) {
        this.dragging = dragging;
    }

    @Override
    public GuiEventListener m_7222_() {
        return focused;
    }

    @Override
    public void m_7522_(GuiEventListener focused) {
        if (this.focused != null) this.focused.m_93692_(false);
        if (focused != null) focused.m_93692_(true);
        this.focused = focused;
    }
}
