package com.seldania.smoothplayeranimations;

import com.mojang.authlib.GameProfile;
import com.seldania.smoothplayeranimations.anim.PlayerAnimManager;
import com.seldania.smoothplayeranimations.config.SmoothAnimConfig;

import dev.kosmx.playerAnim.minecraftApi.PlayerAnimationAccess;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.stream.Collectors;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.PackResources;
import net.minecraft.server.packs.repository.PackRepository;
import net.minecraft.server.packs.resources.IoSupplier;
import net.minecraft.server.packs.resources.MultiPackResourceManager;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraftforge.fml.loading.FMLPaths;

/** Shared test set-up over the host stand-in: in-memory packs, a fresh config, players with the mod's layers. */
public final class Fixtures {

    private Fixtures() {}

    /** A pack holding {@code files} ("namespace:path" to text). */
    public static PackResources pack(String id, Map<String, String> files) {
        return new PackResources() {
            public IoSupplier<InputStream> m_8017_(ResourceLocation loc) {
                String text = files.get(loc.toString());
                return text == null ? null : () -> new ByteArrayInputStream(text.getBytes(StandardCharsets.UTF_8));
            }

            public void m_8031_(String namespace, String path, ResourceOutput output) {
                files.keySet().stream().map(ResourceLocation::m_135820_)
                        .filter(l -> l.m_135827_().equals(namespace) && l.m_135815_().startsWith(path + "/"))
                        .forEach(l -> output.accept(l, m_8017_(l)));
            }

            public Set<String> m_5698_() {
                return files.keySet().stream().map(k -> k.substring(0, k.indexOf(':'))).collect(Collectors.toSet());
            }

            public String m_5542_() {
                return id;
            }
        };
    }

    /** A resource manager over {@code packs}, bottom first. */
    public static ResourceManager manager(PackResources... packs) {
        return new MultiPackResourceManager(List.of(packs));
    }

    /** A looping clip file that holds the right arm {@code y} px below its rest position. */
    public static String clip(String name, float y) {
        return "{\"name\":\"" + name + "\",\"emote\":{\"endTick\":100,\"isLoop\":true,\"degrees\":false,"
                + "\"moves\":[{\"tick\":0,\"rightArm\":{\"y\":" + y + "}}]}}";
    }

    /** Registers the config anew from {@code gameDir} (defaults when it holds no file). */
    public static SmoothAnimConfig freshConfig(Path gameDir) {
        FMLPaths.loadAbsolutePaths(gameDir);
        SmoothAnimConfig.register();
        return SmoothAnimConfig.get();
    }

    /** The client, made once. */
    public static Minecraft client() {
        if (Minecraft.m_91087_() == null) new Minecraft(new PackRepository(List.of()));
        return Minecraft.m_91087_();
    }

    /** A new player in a new level, with the mod's layers (registered on first need). */
    public static LocalPlayer player() {
        client();
        LocalPlayer p = new LocalPlayer(new ClientLevel(), new GameProfile(UUID.randomUUID(), "test"));
        if (PlayerAnimationAccess.getPlayerAssociatedData(p).get(PlayerAnimManager.UPPER_LAYER_ID) != null) return p;
        PlayerAnimManager.registerLayers();
        return player();
    }
}
