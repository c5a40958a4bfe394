// Stand-in for Minecraft's client class (no registry serves it): the client state this mod reads and the host sets.
package net.minecraft.client;

import java.util.concurrent.CompletableFuture;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.screens.Overlay;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.entity.EntityRenderDispatcher;
import net.minecraft.client.resources.language.LanguageManager;
import net.minecraft.server.packs.repository.PackRepository;
import net.minecraft.server.packs.resources.ReloadableResourceManager;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.world.entity.Entity;

/**
 * Host use: {@code new Minecraft(packRepository)} becomes the instance; post
 * {@code new RegisterClientReloadListenersEvent(mc.resourceManager)} on the mod bus, then {@link #m_91391_()} loads
 * the selected packs (first load, F3+T). Set {@link #f_91073_}, {@link #f_91074_}, {@link #cameraEntity},
 * {@link #pause} and {@link #partialTick} as the scenario goes; open screens with {@link #m_91152_}; put renderers
 * into {@link #m_91290_()}.
 */
public class Minecraft {
    private static Minecraft instance;

    /** level */
    public ClientLevel f_91073_;
    /** player */
    public LocalPlayer f_91074_;
    /** screen */
    public Screen f_91080_;
    /** font */
    public final Font f_91062_ = new Font();
    /** Runs the language, then every registered listener, on each reload. */
    public final ReloadableResourceManager resourceManager = new ReloadableResourceManager();
    public Entity cameraEntity;
    public boolean pause;
    /** The frame's partial tick. */
    public float partialTick;
    /** GUI size screens are laid out in. */
    public int guiWidth = 854, guiHeight = 480;
    private final PackRepository resourcePackRepository;
    private final EntityRenderDispatcher entityRenderDispatcher = new EntityRenderDispatcher();

    public Minecraft(PackRepository resourcePackRepository) {
        this.resourcePackRepository = resourcePackRepository;
        resourceManager.registerReloadListener(new LanguageManager());
        instance = this;
    }

    /** getInstance */
    public static Minecraft m_91087_() {
        return instance;
    }

    /** isPaused */
    public boolean m_91104_() {
        return pause;
    }

    /** getFrameTime: the partial tick */
    public float m_91296_() {
        return partialTick;
    }

    /** getCameraEntity */
    public Entity m_91288_() {
        return cameraEntity;
    }

    /** getResourceManager */
    public ResourceManager m_91098_() {
        return resourceManager;
    }

    /** getResourcePackRepository */
    public PackRepository m_91099_() {
        return resourcePackRepository;
    }

    /** getOverlay: always none, reloads finish before returning. */
    public Overlay m_91265_() {
        return null;
    }

    /** getEntityRenderDispatcher */
    public EntityRenderDispatcher m_91290_() {
        return entityRenderDispatcher;
    }

    /** setScreen: opens {@code screen} (laid out at the GUI size), or closes the open one for null. */
    public void m_91152_(Screen screen) {
        f_91080_ = screen;
        if (screen != null) screen.m_6575_(this, guiWidth, guiHeight);
    }

    /** reloadResourcePacks: the manager over the selected packs (bottom first), listeners run at once. */
    public CompletableFuture<Void> m_91391_() {
        try {
            resourceManager.reload(resourcePackRepository.openAllSelected());
            return CompletableFuture.completedFuture(null);
        } catch (RuntimeException e) {
            return CompletableFuture.failedFuture(e);
        }
    }
}
