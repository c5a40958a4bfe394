/*
 * Lets humanoid Easy NPC mobs play the same PlayerAnimator layers as players by pairing each one
 * with a shadow RemotePlayer. The first tick that finds the mod present and both client fields set
 * scans the render dispatcher and passes each living renderer to onRenderer, which swaps its
 * PlayerModel for an NpcPlayerModel and records the type. Later ticks keep one Driver per mob of a
 * recorded type inside the box, mirror the mob onto its shadow and advance the shadow's state
 * machine and animation. afterVanillaPose then writes the shadow's lower layer onto the model
 * parts, and tick drops every driver whenever the mod is absent or either client field is null.
 */
package com.seldania.smoothplayeranimations.anim;

import com.seldania.smoothplayeranimations.SmoothAnim;
import com.seldania.smoothplayeranimations.config.SmoothAnimConfig;
import com.seldania.smoothplayeranimations.state.PlayerStateMachine;
import com.mojang.authlib.GameProfile;

import dev.kosmx.playerAnim.api.layered.IAnimation;
import dev.kosmx.playerAnim.api.layered.ModifierLayer;
import dev.kosmx.playerAnim.impl.IAnimatedPlayer;
import dev.kosmx.playerAnim.impl.animation.AnimationApplier;
import dev.kosmx.playerAnim.minecraftApi.PlayerAnimationAccess;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.WeakHashMap;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.client.Minecraft;
import net.minecraft.client.model.EntityModel;
import net.minecraft.client.model.PlayerModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.player.RemotePlayer;
import net.minecraft.client.renderer.entity.LivingEntityRenderer;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.phys.AABB;

import sun.misc.Unsafe;

/** Attaches PlayerAnimator humanoid animations to Easy NPC without a compile dependency. */
public final class EasyNpcCompat {
    /**
     * Entity types whose renderer now holds an NpcPlayerModel; tick drives only mobs of these
     * types, and while the set is empty tick returns before looking at any mob.
     */
    private static final Set<EntityType<?>> HUMANOID_TYPES = ConcurrentHashMap.newKeySet();
    /**
     * One Driver per mob, created the first time that mob is ticked and trimmed each tick to the
     * mobs found in the box.
     */
    private static final Map<Mob, Driver> DRIVERS = new WeakHashMap<>();
    /**
     * Set before the scan runs, so the dispatcher is scanned at most once while this class is
     * loaded, even if that scan attaches nothing; renderers added later arrive only through direct
     * onRenderer calls.
     */
    private static boolean scanned;
    /**
     * Shared by every warning, so only the first failure of any kind is logged.
     */
    private static boolean warned;
    /**
     * 0 until present() first runs, then 1 if the Easy NPC class loaded or -1 if it did not; it is
     * never checked again.
     */
    private static int presence;
    private static Class<?> easyNpcType;
    /**
     * Resolved together with easyNpcType on the first customPose call and reused after that.
     */
    private static Method poseMode;
    /**
     * Once set, customPose answers false for every mob without trying the lookup again.
     */
    private static boolean poseLookupFailed;

    private EasyNpcCompat() {}

    public static void tick(Minecraft client) {
        if (!present() || client.f_91073_ == null || client.f_91074_ == null) {
            // Out of a world, every driver goes: its shadow player holds the old level, and the
            // level its mobs, so the weak keys alone would never let them go.
            DRIVERS.clear();
            return;
        }
        // The scan waits for a tick that passes the checks above and runs even with animations
        // disabled, so types are already recorded when the config is turned on.
        if (!scanned) {
            scanned = true;
            scanRenderers(client);
        }
        if (!SmoothAnimConfig.get().enabled || HUMANOID_TYPES.isEmpty()) return;
        AABB box = client.f_91074_.m_20191_().m_82400_(48.0D);
        var mobs = client.f_91073_.m_45976_(Mob.class, box);
        // A mob out of range drops its driver and takes the vanilla pose again, as players do.
        DRIVERS.keySet().retainAll(mobs);
        for (var mob : mobs) {
            // A mob in a custom Easy NPC pose is skipped but keeps any driver it has, so its state
            // machine resumes where it stopped once the mob returns to the vanilla pose.
            if (HUMANOID_TYPES.contains(mob.m_6095_()) && !customPose(mob)) driver(mob).tick(mob);
        }
    }

    @SuppressWarnings("rawtypes")
    public static void onRenderer(EntityType<?> type, LivingEntityRenderer renderer) {
        // Only a renderer whose m_7200_() is a PlayerModel can be wrapped; any other renderer is
        // left alone.
        if (!present() || renderer == null || !(renderer.m_7200_() instanceof PlayerModel<?> model))
            return;
        // f_20532_ is always excluded, and every other type must also pass the text test in
        // isEasyNpcType.
        if (type == EntityType.f_20532_ || !isEasyNpcType(type)) return;
        install(type, renderer, model);
    }

    /**
     * Runs after the vanilla pose is set. A mob that has never been ticked, or is out of range,
     * has no driver and keeps the vanilla pose, as every mob does while the mod is off.
     */
    public static void afterVanillaPose(PlayerModel<?> model, LivingEntity entity) {
        if (model == null || !(entity instanceof Mob mob) || customPose(mob)
                || !SmoothAnimConfig.get().enabled) return;
        // Custom poses and the disabled config are both checked before this lookup, so in those
        // cases the driver is never consulted.
        Driver driver = DRIVERS.get(mob);
        if (driver != null) driver.pose(model);
    }

    @SuppressWarnings("rawtypes")
    private static void scanRenderers(Minecraft client) {
        var dispatcher = client.m_91290_();
        // Only fields declared by the dispatcher's own class are read, not its superclasses;
        // within each Map field, only entries with an EntityType key and a LivingEntityRenderer
        // value are passed on.
        for (Field field : dispatcher.getClass().getDeclaredFields()) {
            if (!Map.class.isAssignableFrom(field.getType())) continue;
            field.setAccessible(true);
            try {
                Object value = field.get(dispatcher);
                if (!(value instanceof Map<?, ?> map)) continue;
                for (var entry : map.entrySet()) {
                    if (entry.getKey() instanceof EntityType<?> type
                            && entry.getValue() instanceof LivingEntityRenderer renderer) {
                        onRenderer(type, renderer);
                    }
                }
            } catch (ReflectiveOperationException ignored) {
            }
        }
    }

    @SuppressWarnings({"rawtypes", "unchecked"})
    private static void install(EntityType<?> type,
                                LivingEntityRenderer renderer,
                                PlayerModel existing) {
        // A renderer that already holds an NpcPlayerModel, such as one reached by both the scan
        // and a direct call, only has its type recorded.
        if (existing instanceof NpcPlayerModel) {
            HUMANOID_TYPES.add(type);
            return;
        }
        // The type is recorded only after both adopt and setModel succeed, so tick never drives a
        // mob whose renderer cannot apply the pose.
        NpcPlayerModel driven = adopt(existing);
        if (driven == null) {
            warn("Easy NPC player model could not be wrapped; animations were not attached.");
            return;
        }
        if (!setModel(renderer, driven)) {
            warn("Easy NPC renderer model is not replaceable; animations were not attached.");
            return;
        }
        HUMANOID_TYPES.add(type);
        SmoothAnim.LOGGER.info("Easy NPC humanoid animations attached for {}", type);
    }

    /**
     * First tries to build a fresh model from the existing root part. Otherwise it allocates an
     * NpcPlayerModel without running a constructor and copies every instance field of the classes
     * the two share (a subclass's own fields are left out), at their common offsets. Any failure
     * returns null.
     */
    private static NpcPlayerModel adopt(PlayerModel<?> existing) {
        ModelPart root = findRoot(existing);
        // The preferred path rebuilds the model from a root whose head is the model's own head,
        // carrying over the slim flag read from the old model.
        if (root != null) return new NpcPlayerModel(root, slim(existing));
        try {
            Field field = Unsafe.class.getDeclaredField("theUnsafe");
            field.setAccessible(true);
            Unsafe unsafe = (Unsafe) field.get(null);
            // No constructor or field initializer runs here, so fields declared only by
            // NpcPlayerModel keep zero, false or null.
            NpcPlayerModel driven = (NpcPlayerModel) unsafe.allocateInstance(
                    NpcPlayerModel.class);
            for (Class<?> type = existing.getClass(); type != null && type != Object.class;
                    type = type.getSuperclass()) {
                if (!type.isAssignableFrom(NpcPlayerModel.class)) continue;
                for (Field modelField : type.getDeclaredFields()) {
                    if (Modifier.isStatic(modelField.getModifiers())) continue;
                    long offset = unsafe.objectFieldOffset(modelField);
                    Class<?> kind = modelField.getType();
                    if (kind == int.class) unsafe.putInt(driven, offset,
                            unsafe.getInt(existing, offset));
                    else if (kind == boolean.class) unsafe.putBoolean(driven, offset,
                            unsafe.getBoolean(existing, offset));
                    else if (kind == float.class) unsafe.putFloat(driven, offset,
                            unsafe.getFloat(existing, offset));
                    else if (kind == long.class) unsafe.putLong(driven, offset,
                            unsafe.getLong(existing, offset));
                    else if (kind == double.class) unsafe.putDouble(driven, offset,
                            unsafe.getDouble(existing, offset));
                    else if (kind == byte.class) unsafe.putByte(driven, offset,
                            unsafe.getByte(existing, offset));
                    else if (kind == short.class) unsafe.putShort(driven, offset,
                            unsafe.getShort(existing, offset));
                    else if (kind == char.class) unsafe.putChar(driven, offset,
                            unsafe.getChar(existing, offset));
                    else if (!kind.isPrimitive()) unsafe.putObject(driven, offset,
                            unsafe.getObject(existing, offset));
                }
            }
            return driven;
        } catch (Throwable ignored) {
            return null;
        }
    }

    /**
     * Walks from the most derived class upward and returns the first ModelPart field whose head
     * child is the very object held in f_102808_; the identity test skips parts whose head child
     * is some other object. Returns null when no field matches.
     */
    private static ModelPart findRoot(PlayerModel<?> model) {
        for (Class<?> type = model.getClass(); type != null; type = type.getSuperclass()) {
            for (Field field : type.getDeclaredFields()) {
                if (field.getType() != ModelPart.class) continue;
                field.setAccessible(true);
                try {
                    if (field.get(model) instanceof ModelPart part
                            && part.m_233562_("head")
                            && part.m_171324_("head") == model.f_102808_) return part;
                } catch (ReflectiveOperationException ignored) {
                }
            }
        }
        return null;
    }

    /**
     * Returns the value of the first boolean field, searched from the most derived class upward,
     * whose lowercased name contains slim; for example, a field named slimArms holding true gives
     * true. With no such field, or if reading it fails, the result is false.
     */
    private static boolean slim(PlayerModel<?> model) {
        for (Class<?> type = model.getClass(); type != null; type = type.getSuperclass()) {
            for (Field field : type.getDeclaredFields()) {
                if (field.getType() != boolean.class
                        || !field.getName().toLowerCase().contains("slim")) continue;
                field.setAccessible(true);
                try {
                    return field.getBoolean(model);
                } catch (ReflectiveOperationException ignored) {
                    return false;
                }
            }
        }
        return false;
    }

    @SuppressWarnings({"rawtypes", "unchecked"})
    private static boolean setModel(LivingEntityRenderer renderer, PlayerModel model) {
        Field modelField = null;
        for (Field field : LivingEntityRenderer.class.getDeclaredFields()) {
            if (EntityModel.class.isAssignableFrom(field.getType())) {
                modelField = field;
                break;
            }
        }
        if (modelField == null) return false;
        try {
            Field unsafeField = Unsafe.class.getDeclaredField("theUnsafe");
            unsafeField.setAccessible(true);
            Unsafe unsafe = (Unsafe) unsafeField.get(null);
            unsafe.putObject(renderer, unsafe.objectFieldOffset(modelField), model);
            return renderer.m_7200_() instanceof NpcPlayerModel;
        } catch (Throwable ignored) {
            return false;
        }
    }

    private static Driver driver(Mob mob) {
        // The Driver constructor ignores the mob, so the mob is held only as this map's weak key.
        return DRIVERS.computeIfAbsent(mob, Driver::new);
    }

    /**
     * The first call loads the EasyNPC class and ModelPoseAPI.getCurrentPoseMode. Any Throwable,
     * then or on a later call, sets poseLookupFailed, after which every mob counts as vanilla. A
     * mob that is not an EasyNPC, a non-enum result or null gives false; an enum constant named
     * VANILLA gives false and any other constant name gives true.
     */
    private static boolean customPose(Mob mob) {
        if (poseLookupFailed) return false;
        try {
            if (easyNpcType == null) {
                easyNpcType = Class.forName(
                        "de.markusbordihn.easynpc.entity.easynpc.EasyNPC");
                Class<?> api = Class.forName(
                        "de.markusbordihn.easynpc.api.pose.ModelPoseAPI");
                poseMode = api.getMethod("getCurrentPoseMode", easyNpcType);
            }
            if (!easyNpcType.isInstance(mob) || poseMode == null) return false;
            Object mode = poseMode.invoke(null, mob);
            return mode instanceof Enum<?> pose && !"VANILLA".equals(pose.name());
        } catch (Throwable ignored) {
            poseLookupFailed = true;
            return false;
        }
    }

    private static boolean isEasyNpcType(EntityType<?> type) {
        // A plain text match: any entity type whose m_20675_() string contains humanoid, in any
        // case, passes, whichever mod registered it.
        String description = type.m_20675_().toLowerCase();
        return description.contains("humanoid");
    }

    private static boolean present() {
        // The class lookup runs only while presence is 0; after that, presence alone gives the
        // answer.
        if (presence == 0) {
            try {
                Class.forName("de.markusbordihn.easynpc.entity.easynpc.EasyNPC");
                presence = 1;
            } catch (ClassNotFoundException ignored) {
                presence = -1;
            }
        }
        return presence == 1;
    }

    private static void warn(String message) {
        if (!warned) {
            warned = true;
            SmoothAnim.LOGGER.warn(message);
        }
    }

    /**
     * Pairs one NPC with a shadow RemotePlayer and its own PlayerStateMachine; tick copies the
     * mob's movement onto the shadow so the state machine and PlayerAnimator work on it as on a
     * player, and pose reads the result back onto the model.
     */
    private static final class Driver {
        private final PlayerStateMachine machine = new PlayerStateMachine();
        private RemotePlayer puppet;
        /**
         * False until the first mirror, which gives the shadow zero velocity instead of the jump
         * from where the shadow was created.
         */
        private boolean placed;

        private Driver(Mob npc) {}

        /**
         * Mirroring comes first so the state machine reads this tick's values, and the animation
         * ticks last, after the machine has run.
         */
        private void tick(Mob npc) {
            RemotePlayer shadow = puppet(npc);
            if (shadow == null) return;
            mirror(npc, shadow);
            machine.tick(shadow);
            // A shadow that is not an IAnimatedPlayer is still mirrored and its machine ticked;
            // only the animation tick is skipped.
            if ((Object) shadow instanceof IAnimatedPlayer animated) {
                animated.playerAnimator_getAnimation().tick();
            }
        }

        private void pose(PlayerModel<?> model) {
            // Until the shadow exists and its lower layer is an active ModifierLayer, the model
            // keeps the vanilla pose.
            if (!((Object) puppet instanceof IAnimatedPlayer animated)) return;
            IAnimation lower = PlayerAnimationAccess.getPlayerAssociatedData(puppet)
                    .get(PlayerAnimManager.LOWER_LAYER_ID);
            if (!(lower instanceof ModifierLayer<?> layer) || !layer.isActive()) return;
            AnimationApplier emote = animated.playerAnimator_getAnimation();
            // No partial tick reaches this method, so the animation is sampled at delta 0 on every
            // call.
            emote.setTickDelta(0.0F);
            // Each updatePart is followed by a copy into that part's partner field, in the order
            // head, arms, legs, torso; a null partner skips only its own copy.
            emote.updatePart("head", model.f_102808_);
            copy(model.f_102808_, model.f_102809_);
            emote.updatePart("rightArm", model.f_102811_);
            copy(model.f_102811_, model.f_103375_);
            emote.updatePart("leftArm", model.f_102812_);
            copy(model.f_102812_, model.f_103374_);
            emote.updatePart("rightLeg", model.f_102813_);
            copy(model.f_102813_, model.f_103377_);
            emote.updatePart("leftLeg", model.f_102814_);
            copy(model.f_102814_, model.f_103376_);
            emote.updatePart("torso", model.f_102810_);
            copy(model.f_102810_, model.f_103378_);
        }

        private static void copy(ModelPart from, ModelPart to) {
            if (from != null && to != null) to.m_104315_(from);
        }

        /**
         * Built once per Driver and then reused. It stays null while f_91073_ is null or when
         * construction throws, so the next tick tries again, though only the first failure is
         * logged. Each shadow gets a fresh random UUID and the name spa_npc.
         */
        private RemotePlayer puppet(Mob npc) {
            if (puppet != null) return puppet;
            Minecraft client = Minecraft.m_91087_();
            if (client.f_91073_ == null) return null;
            try {
                puppet = new RemotePlayer(client.f_91073_,
                        new GameProfile(UUID.randomUUID(), "spa_npc"));
                puppet.m_6842_(true);
                puppet.f_19794_ = true;
                return puppet;
            } catch (Throwable failed) {
                warn("Easy NPC shadow player could not be created; "
                        + "animations were not attached.");
                return null;
            }
        }

        private void mirror(Mob npc, RemotePlayer shadow) {
            // The deltas are taken before the position is overwritten, so they measure how far the
            // mob moved since the last mirror; for example, a mob at x 10.5 and a shadow at 10.0
            // give dx 0.5.
            double dx = npc.m_20185_() - shadow.m_20185_();
            double dy = npc.m_20186_() - shadow.m_20186_();
            double dz = npc.m_20189_() - shadow.m_20189_();
            shadow.m_6034_(npc.m_20185_(), npc.m_20186_(), npc.m_20189_());
            shadow.f_19854_ = npc.f_19854_; shadow.f_19855_ = npc.f_19855_; shadow.f_19856_ = npc.f_19856_;
            shadow.m_146922_(npc.m_146908_()); shadow.m_146926_(npc.m_146909_());
            shadow.f_19859_ = npc.f_19859_; shadow.f_19860_ = npc.f_19860_;
            shadow.m_5616_(npc.m_6080_()); shadow.f_20886_ = npc.f_20886_;
            shadow.m_5618_(npc.f_20883_); shadow.f_20884_ = npc.f_20884_;
            shadow.m_6853_(npc.m_20096_());
            shadow.m_6858_(npc.m_20142_());
            shadow.m_20260_(npc.m_6047_());
            shadow.m_20124_(npc.m_20089_());
            // After the first mirror these deltas become the shadow's velocity; the first call
            // sets zero.
            shadow.m_20334_(placed ? dx : 0.0D, placed ? dy : 0.0D, placed ? dz : 0.0D);
            placed = true;
            shadow.f_19789_ = npc.f_19789_;
            shadow.m_20282_(npc.m_6069_());
            copyWalk(npc, shadow);
        }

        /**
         * Copies every non-static field from the mob's f_267362_ object to the shadow's, walking
         * upward from the runtime class of the mob's object; a field that cannot be read or set is
         * skipped and the rest are still copied.
         */
        private static void copyWalk(Mob npc, RemotePlayer shadow) {
            Object from = npc.f_267362_;
            Object to = shadow.f_267362_;
            for (Class<?> type = from.getClass(); type != null && type != Object.class;
                    type = type.getSuperclass()) {
                for (Field field : type.getDeclaredFields()) {
                    if (Modifier.isStatic(field.getModifiers())) continue;
                    field.setAccessible(true);
                    try {
                        field.set(to, field.get(from));
                    } catch (ReflectiveOperationException ignored) {
                    }
                }
            }
        }
    }
}
