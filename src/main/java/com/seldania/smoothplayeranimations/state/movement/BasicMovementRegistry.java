/*
 * Builds one BasicMovement per Environment once, at class load, and returns them by environment.
 * forEnvironment returns null for AIR and BOUNCE, which get no entry. The ground set ranks running
 * above slow walking. The riding set asks the snapshot's ridingAnims for its clip.
 */
package com.seldania.smoothplayeranimations.state.movement;

import com.seldania.smoothplayeranimations.state.PlayerSnapshot;
import com.seldania.smoothplayeranimations.state.content.Anims;
import com.seldania.smoothplayeranimations.state.rules.Environment;

import java.util.EnumMap;
import java.util.Map;

import net.minecraft.resources.ResourceLocation;

public final class BasicMovementRegistry {

    private static final Map<Environment, BasicMovement> BY_ENV = new EnumMap<>(Environment.class);

    static {
        // RUN is added before WALK_SLOW, so a sprinting, slowed player gets RUN. RUN needs
        // sprinting plus either recentMaxSpeed at RUN_SPEED or standing on slime.
        BY_ENV.put(Environment.GROUND, new BasicMovement()
                .addIdleTier(Anims.IDLE)
                .addTier(PlayerSnapshot.NORMAL_WALK_SPEED, Anims.WALK)
                .addConditionalTier(2, s -> s.sprinting
                        && (s.recentMaxSpeed >= PlayerSnapshot.RUN_SPEED || s.onSlime), Anims.RUN)
                .addConditionalTier(s -> s.moving && s.slowedMovement, Anims.WALK_SLOW));

        BY_ENV.put(Environment.WATER, new BasicMovement()
                .addIdleTier(Anims.SWIM_IDLE)
                .addConditionalTier(s -> s.swimming, Anims.SWIM));

        BY_ENV.put(Environment.CLIMB, new BasicMovement()
                .addIdleTier(Anims.CLIMB_IDLE)
                .addConditionalTier(s -> s.velocityY > 0.08, Anims.CLIMB));

        BY_ENV.put(Environment.ELYTRA, new BasicMovement()
                .addIdleTier(Anims.GLIDE));

        // The idle clip is null without ridingAnims. rideBusy returns false in that case, so the
        // conditional clip function never reads a null ridingAnims.
        BY_ENV.put(Environment.RIDING, new BasicMovement()
                .addIdleTier(s -> s.ridingAnims == null
                        ? null : s.ridingAnims.select(false, 0))
                .addConditionalTier(
                        s -> rideBusy(s),
                        s -> s.ridingAnims.select(rideStraight(s), s.boatTurnDir)));
    }

    private BasicMovementRegistry() {
    }

    public static BasicMovement forEnvironment(Environment env) {
        return BY_ENV.get(env);
    }

    /**
     * With paddle selection, the paddling flag alone decides. Otherwise any movement input longer
     * than 0.02 counts as busy.
     */
    private static boolean rideBusy(PlayerSnapshot s) {
        if (s.ridingAnims == null) {
            return false;
        }
        if (s.ridingAnims.paddleSelect()) {
            return s.boatPaddling;
        }
        return s.moveLength > 0.02f;
    }

    /**
     * Only reached after rideBusy has confirmed ridingAnims. Without paddle selection it repeats
     * rideBusy's 0.02 test, so it is true on that path.
     */
    private static boolean rideStraight(PlayerSnapshot s) {
        if (s.ridingAnims.paddleSelect()) {
            return s.boatTurnDir == 0;
        }
        return s.moveLength > 0.02f;
    }
}
