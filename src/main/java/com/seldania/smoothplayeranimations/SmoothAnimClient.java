package com.seldania.smoothplayeranimations;

import com.seldania.smoothplayeranimations.anim.BuiltinHxsGate;
import com.seldania.smoothplayeranimations.anim.EasyNpcCompat;
import com.seldania.smoothplayeranimations.anim.PlayerAnimManager;
import com.seldania.smoothplayeranimations.cem.CemContent;
import com.seldania.smoothplayeranimations.cem.EmfCompat;
import com.seldania.smoothplayeranimations.cem.FaPackAutoReload;
import com.seldania.smoothplayeranimations.config.ConfigGui;
import com.seldania.smoothplayeranimations.config.SmoothAnimConfig;
import com.seldania.smoothplayeranimations.render.FaceOverlayLayer;
import com.seldania.smoothplayeranimations.render.LanternItemModelProperty;
import com.seldania.smoothplayeranimations.state.PlayerStateMachine;
import com.seldania.smoothplayeranimations.state.content.ItemAnimationRules;

import java.util.Map;
import java.util.WeakHashMap;

import me.shedaniel.autoconfig.AutoConfig;

import net.minecraft.client.Minecraft;
import net.minecraft.client.model.EntityModel;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.entity.LivingEntityRenderer;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.server.packs.resources.ResourceManagerReloadListener;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.ConfigScreenHandler;
import net.minecraftforge.client.event.EntityRenderersEvent;
import net.minecraftforge.client.event.RegisterClientReloadListenersEvent;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.fml.ModLoadingContext;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;
import net.minecraftforge.fml.loading.FMLEnvironment;

/**
 * Client-only mod bootstrap. {@link com.seldania.smoothplayeranimations.SmoothAnim} holds
 * the shared constants.
 */
@Mod(SmoothAnim.MOD_ID)
public final class SmoothAnimClient {

    /**
     * WeakHashMap so state machines of unloaded players can be garbage-collected.
     */
    private final Map<AbstractClientPlayer, PlayerStateMachine> machines = new WeakHashMap<>();

    /** Previous-tick enabled flag — used to reset once when the mod gets disabled. */
    private boolean wasEnabled = true;
    /** Previous-tick CEM-animation toggle — a change triggers a reset. */
    private boolean wasCemAnimation;
    /** Set after a resource reload → force-reset all players once on the next tick. */
    private boolean rebuildAfterReload;

    public SmoothAnimClient() {
        // Outside the client dist the constructor returns at once, so none of the registrations
        // below happen there.
        if (FMLEnvironment.dist != Dist.CLIENT) {
            return;
        }
        registerCore();

        IEventBus modBus = FMLJavaModLoadingContext.get().getModEventBus();
        modBus.addListener((RegisterClientReloadListenersEvent e) ->
                e.registerReloadListener((ResourceManagerReloadListener) this::onReload));
        MinecraftForge.EVENT_BUS.addListener((TickEvent.ClientTickEvent e) -> {
            // Only the END phase is handled, so clientTick runs once per client tick.
            if (e.phase == TickEvent.Phase.END) clientTick(Minecraft.m_91087_());
        });
        // Adds the face overlay layer to every player skin renderer.
        modBus.addListener((EntityRenderersEvent.AddLayers e) -> {
            for (String skinModel : e.getSkins()) {
                LivingEntityRenderer<? extends Player, ? extends EntityModel<? extends Player>> renderer = e.getSkin(skinModel);
                // The instanceof also acts as a null check: a skin name with no renderer is
                // skipped.
                if ((Object) renderer instanceof LivingEntityRenderer<?, ?> lr) {
                    // Raw cast so the layer can be attached with a Player type argument. The
                    // wildcard bounds already guarantee a Player renderer.
                    @SuppressWarnings({"unchecked", "rawtypes"})
                    LivingEntityRenderer upcast = (LivingEntityRenderer) lr;
                    upcast.m_115326_(new FaceOverlayLayer(upcast));
                }
            }
        });
        // Config screen via AutoConfig.
        ModLoadingContext.get().registerExtensionPoint(ConfigScreenHandler.ConfigScreenFactory.class,
                () -> new ConfigScreenHandler.ConfigScreenFactory((mc, parent) ->
                        AutoConfig.getConfigScreen(SmoothAnimConfig.class, parent).get()));

        SmoothAnim.LOGGER.info("SmoothPlayerAnimations client initialized.");
    }

    private void registerCore() {
        SmoothAnimConfig.register();
        LanternItemModelProperty.registerLegacy();
        // This reads the config, so it must come after SmoothAnimConfig.register(). Seeding it
        // from the live value keeps the first tick from seeing a toggle and resetting.
        wasCemAnimation = SmoothAnimConfig.get().procedural.cemAnimation;
        ItemAnimationRules.registerConfigHook();
        BuiltinHxsGate.registerConfigHook();
        EmfCompat.bootstrap();
        ConfigGui.init();
        PlayerAnimManager.registerLayers();
    }

    /**
     * Fired when resources reload. Reloads animations and rules, and marks all
     * players for a full reset on the next tick.
     */
    private void onReload(ResourceManager manager) {
        PlayerAnimManager.reloadKosmxAnimations(manager);
        ItemAnimationRules.reload(manager);
        BuiltinHxsGate.reload(manager);
        PlayerAnimManager.clearLengthCaches();
        CemContent.invalidate();
        EmfCompat.onResourceReload();
        // Only a flag is set here. The reset runs in clientTick, after the f_91073_ guard, and
        // clears layers a single time.
        rebuildAfterReload = true;
    }

    private void clientTick(Minecraft client) {
        FaPackAutoReload.tick(client);
        EmfCompat.tick(client);
        // Returns early while f_91073_ is null or m_91104_() is true. A pending reload reset or
        // toggle waits until then, and resetActivePlayers relies on this guard for a non-null
        // f_91073_.
        if (client.f_91073_ == null || client.m_91104_()) {
            return;
        }

        // One-shot full reset once resources finish reloading.
        if (rebuildAfterReload) {
            resetActivePlayers(client);
            // The flag is cleared only after the reset, so one reload causes exactly one reset.
            rebuildAfterReload = false;
        }

        // CEM animation toggled on/off → clear all layers so the next tick
        // re-evaluates with the new setting.
        boolean cemAnimation = SmoothAnimConfig.get().procedural.cemAnimation;
        if (cemAnimation != wasCemAnimation) {
            resetActivePlayers(client);
            wasCemAnimation = cemAnimation;
        }

        boolean enabled = SmoothAnimConfig.get().enabled;
        // The disabled state resets players only on the enabled-to-disabled edge. Later ticks
        // return here without touching players, so machines stays empty until re-enabled.
        if (!enabled) {
            if (wasEnabled) {
                resetActivePlayers(client);
                wasEnabled = false;
            }
            return;
        }
        wasEnabled = true;

        EasyNpcCompat.tick(client);

        LocalPlayer local = client.f_91074_;
        // Squared distance avoids a square root: 48 * 48 = 2304.
        final double maxDistSq = 48.0d * 48.0d;
        for (AbstractClientPlayer player : client.f_91073_.m_6907_()) {
            // Players beyond 48 blocks lose their state machine and layers.
            boolean tooFar = local != null
                    && player != local
                    && player.m_20280_(local) > maxDistSq;
            if (tooFar) {
                PlayerStateMachine m = machines.remove(player);
                // Layers are cleared only when a machine existed, so a player who stays out of
                // range is not cleared every tick.
                if (m != null) PlayerAnimManager.clearAll(player);
                continue;
            }
            // A player coming back into range gets a fresh machine rather than its old state.
            machines.computeIfAbsent(player, p -> new PlayerStateMachine()).tick(player);
        }
    }

    /** Clears layers for every player in the level and drops all state machines. */
    private void resetActivePlayers(Minecraft client) {
        for (AbstractClientPlayer player : client.f_91073_.m_6907_()) {
            PlayerAnimManager.clearAll(player);
        }
        // Machines are dropped after the layers are cleared, so every player rebuilds from a new
        // machine on the next tick.
        machines.clear();
    }
}
