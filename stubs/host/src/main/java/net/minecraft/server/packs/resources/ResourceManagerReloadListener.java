// Stand-in for Minecraft's ResourceManagerReloadListener (no registry serves it): only what this mod uses.
package net.minecraft.server.packs.resources;

/** A reload listener that just reads the new manager. */
@FunctionalInterface
public interface ResourceManagerReloadListener extends PreparableReloadListener {
    /** Called with the new manager on each reload. */
    void m_6213_(ResourceManager manager);

    @Override
    default void reload(ResourceManager manager) {
        m_6213_(manager);
    }
}
