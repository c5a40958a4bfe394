package com.seldania.smoothplayeranimations.cem;

import com.seldania.smoothplayeranimations.Platform;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.world.entity.Entity;

/**
 * Reflection-only bridge to Figura, so this module carries no compile-time Figura
 * dependency. Reports whether a player's Figura avatar script hides the vanilla head.
 */
public final class FiguraCompat {

    /**
     * Checked once at class load. Without Figura, nothing is resolved.
     */
    private static final boolean PRESENT = Platform.isModLoaded("figura");

    private static boolean resolved;
    private static Method getAvatar;
    private static Field luaRuntime;
    private static Field vanillaModel;
    private static Field headPart;
    private static Method checkVisible;
    private static Field permissions;
    private static Object vanillaModelEdit;   // Permissions.VANILLA_MODEL_EDIT
    private static Method permissionsGet;     // permission level lookup on the avatar's permissions

    private FiguraCompat() {
    }

    /** True when the player has a Figura avatar whose script holds the vanilla model's
     *  head hidden. Any reflection failure answers false. */
    public static boolean hidesVanillaHead(AbstractClientPlayer player) {
        if (!PRESENT || player == null) return false;
        resolve();
        if (getAvatar == null || checkVisible == null) return false;
        try {
            // AvatarManager.getAvatar is static, hence the null receiver.
            Object avatar = getAvatar.invoke(null, player);
            // Only trust the head state when the avatar may edit the vanilla model.
            if (avatar == null || !editAllowed(avatar)) return false;
            Object runtime = luaRuntime.get(avatar);
            if (runtime == null) return false;
            Object model = vanillaModel.get(runtime);
            Object head = model == null ? null : headPart.get(model);
            // The cast unboxes the result. A non-Boolean throws and is caught as false.
            return head != null && !(boolean) checkVisible.invoke(head);
        } catch (Throwable t) {
            return false;
        }
    }

    /** Allowed only when {@code VANILLA_MODEL_EDIT} reads 1; if the permission lookup
     *  couldn't be resolved or fails, answers allowed. */
    private static boolean editAllowed(Object avatar) {
        if (permissions == null || permissionsGet == null || vanillaModelEdit == null) return true;
        try {
            Object bag = permissions.get(avatar);
            if (bag == null) return true;
            Object level = permissionsGet.invoke(bag, vanillaModelEdit);
            // Only an Integer exactly 1 allows. Other levels or types deny.
            return level instanceof Integer i && i == 1;
        } catch (Throwable t) {
            return true;
        }
    }

    private static void resolve() {
        if (resolved) return;
        // Resolution runs only once. On any failure getAvatar and checkVisible are nulled, so
        // hidesVanillaHead answers false for the session; a permission lookup that fails alone
        // leaves editAllowed answering allowed.
        resolved = true;
        try {
            Class<?> manager = Class.forName("org.figuramc.figura.avatar.AvatarManager");
            Class<?> avatarType = Class.forName("org.figuramc.figura.avatar.Avatar");
            getAvatar = manager.getMethod("getAvatar", Entity.class);
            luaRuntime = avatarType.getDeclaredField("luaRuntime");
            luaRuntime.setAccessible(true);
            vanillaModel = luaRuntime.getType().getDeclaredField("vanilla_model");
            vanillaModel.setAccessible(true);
            Class<?> api = Class.forName("org.figuramc.figura.lua.api.vanilla_model.VanillaModelAPI");
            headPart = api.getDeclaredField("HEAD");
            headPart.setAccessible(true);
            checkVisible = Class.forName("org.figuramc.figura.lua.api.vanilla_model.VanillaPart")
                    .getMethod("checkVisible");
            try {
                permissions = avatarType.getDeclaredField("permissions");
                permissions.setAccessible(true);
                Class<?> perm = Class.forName("org.figuramc.figura.permissions.Permissions");
                vanillaModelEdit = perm.getField("VANILLA_MODEL_EDIT").get(null);
                permissionsGet = permissions.getType().getMethod("get", perm);
            } catch (Throwable permissionLookup) {
                // permissionsGet stays null, so editAllowed answers allowed.
            }
        } catch (Throwable t) {
            getAvatar = null;
            checkVisible = null;
        }
    }
}
