// Stand-in for Minecraft's PreparableReloadListener: reloads run at once here, without the prepare/apply stages.
package net.minecraft.server.packs.resources;

/** Something rebuilt from the resources on every reload. */
public interface PreparableReloadListener {
    /** Rebuilds from {@code manager}. */
    void reload(ResourceManager manager);
}
