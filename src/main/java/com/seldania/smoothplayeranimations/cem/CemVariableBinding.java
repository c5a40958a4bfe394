/*
 * Writes one player's state into an EvalContext as named floats that CEM expressions read: limb
 * and movement values, flags as 0 or 1, camera distance, head and body angles, and held-item flags
 * mapped to left and right hands. It runs once per evaluated frame before the expressions, and the
 * caller may overwrite some values afterward. head_yaw and head_pitch are in degrees, while rot_x,
 * rot_y and root.* are in radians. Every variable is written on each call, so no value from a
 * previous frame lingers.
 */
package com.seldania.smoothplayeranimations.cem;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.phys.Vec3;

/**
 * Minecraft ↔ CEM 变量绑定：把 {@link AbstractClientPlayer} 的状态投影到 {@link EvalContext}。
 *
 * <p>CEM 脚本直接读取这些变量名（{@code is_on_ground} / {@code head_pitch} / …）。
 * GUI 中会暴露 {@code is_in_gui}，并把头部角度清零。</p>
 */
public final class CemVariableBinding {
    /**
     * Shared output buffer for CemMove.project; since it is static, calls to apply must not
     * overlap.
     */
    private static final float[] MOVE_AXES = new float[2];

    private CemVariableBinding() {}

    /**
     * @param p            被播放的玩家
     * @param tickDelta    partial tick
     * @param frameTime    本帧时长（秒）
     * @param frameCounter 单调帧号
     */
    public static void apply(EvalContext ctx, AbstractClientPlayer p, float tickDelta, float frameTime, int frameCounter) {
        // --- 身体动作相关变量 ---
        float limbSwing = p.f_267362_.m_267590_(tickDelta);
        // Limb speed is capped at 1 before scripts see it, while limb_swing is left unbounded.
        float limbSpeed = Math.min(1f, p.f_267362_.m_267711_(tickDelta));
        ctx.set("limb_swing", limbSwing);
        ctx.set("limb_speed", limbSpeed);
        // ls = limbSwing*0.58 + π/2
        ctx.set("var.ls", limbSwing * 0.58f + (float) (Math.PI / 2));
        // Tick count plus partial tick, so age rises smoothly between ticks.
        ctx.set("age", p.f_19797_ + tickDelta);
        ctx.set("frame_time", frameTime);
        ctx.set("frame_counter", frameCounter);
        ctx.set("is_paused", Minecraft.m_91087_().m_91104_() ? 1f : 0f);
        ctx.set("is_on_ground", p.m_20096_() ? 1f : 0f);
        ctx.set("is_in_water", p.m_20069_() ? 1f : 0f);
        ctx.set("is_in_lava", p.m_20077_() ? 1f : 0f);
        ctx.set("is_sprinting", p.m_20142_() ? 1f : 0f);
        ctx.set("is_sneaking", p.m_6144_() ? 1f : 0f);
        ctx.set("is_swimming", p.m_6069_() ? 1f : 0f);
        ctx.set("is_crawling", p.m_20143_() ? 1f : 0f);
        ctx.set("is_climbing", p.m_6147_() ? 1f : 0f);
        ctx.set("is_using_item", p.m_6117_() ? 1f : 0f);
        ctx.set("is_blocking", p.m_21254_() ? 1f : 0f);
        ctx.set("is_gliding", p.m_21255_() ? 1f : 0f);
        ctx.set("is_riding", p.m_20159_() ? 1f : 0f);
        ctx.set("is_hurt", p.f_20916_ > 0 ? 1f : 0f);
        ctx.set("hurt_time", p.f_20916_);
        // 是否打开了界面
        ctx.set("is_in_gui", Minecraft.m_91087_().f_91080_ != null ? 1f : 0f);
        // id: 玩家 UUID 哈希的低 16 位（避免浮点精度丧失）
        ctx.set("id", p.m_20148_().hashCode() & 0xFFFF);
        // distance: 摄像机实体到玩家的距离
        Entity cam = Minecraft.m_91087_().m_91288_();
        // With no camera entity, distance falls back to 0.
        if (cam == null) {
            ctx.set("distance", 0f);
        } else {
            double dx = cam.m_20185_() - p.m_20185_();
            double dy = cam.m_20186_() - p.m_20186_();
            double dz = cam.m_20189_() - p.m_20189_();
            ctx.set("distance", (float) Math.sqrt(dx*dx + dy*dy + dz*dz));
        }
        // 飞行状态
        ctx.set("nbt:abilities.flying", p.m_150110_().f_35935_ ? 1f : 0f);
        // is_jumping: 仅本地玩家可读跳跃输入，远程玩家恒为 0。
        boolean jumping = p instanceof LocalPlayer lp && lp.f_108618_.f_108572_;
        ctx.set("is_jumping", jumping ? 1f : 0f);
        // pos_y: 渲染插值后的 y
        ctx.set("pos_y", (float) (p.f_19855_ + (p.m_20186_() - p.f_19855_) * tickDelta));
        // 本 tick 的 y 位移：下落判定与下落速度
        float velY = (float) (p.m_20186_() - p.f_19855_);
        // velY is current y minus f_19855_, negative when moving down; falling also requires not
        // being on ground. vs_ltd keeps only downward speed: velY −0.3 gives 0.3, and any rise
        // gives 0.
        ctx.set("is_falling", !p.m_20096_() && velY < 0 ? 1f : 0f);
        ctx.set("vs_ltd", Math.max(0f, -velY));
        // fluid_depth_up: 0/1/2 区分不在水中/在水中/水下
        ctx.set("fluid_depth_up", p.m_5842_() ? 2f : p.m_20069_() ? 1f : 0f);
        // 移动投影到 yaw 轴。本地玩家用 getDeltaMovement，远程用位置差。
        double vx, vz;
        if (p == Minecraft.m_91087_().f_91074_) {
            Vec3 vel = p.m_20184_();
            vx = vel.f_82479_; vz = vel.f_82481_;
        } else {
            vx = p.m_20185_() - p.f_19854_; vz = p.m_20189_() - p.f_19856_;
        }
        // The horizontal motion is projected with a yaw interpolated by tickDelta; results arrive
        // in MOVE_AXES as forward first, then strafe.
        CemMove.project(vx, vz, lerp(tickDelta, p.f_19859_, p.m_146908_()), MOVE_AXES);
        ctx.set("move_forward", MOVE_AXES[0]);
        ctx.set("move_strafing", MOVE_AXES[1]);

        // --- 头部角度（度）------------------------------------------
        // 头相对身体的 yaw。
        float bodyYaw = lerp(tickDelta, p.f_20884_, p.f_20883_);
        float headYaw = lerp(tickDelta, p.f_20886_, p.f_20885_);
        // Wrapped by wrapDeg so the relative yaw stays in [−180, 180): 170 − (−170) = 340 becomes
        // −20.
        float headYawRelDeg = wrapDeg(headYaw - bodyYaw);
        float pitchDeg = lerp(tickDelta, p.f_19860_, p.m_146909_());
        // GUI 下 head yaw/pitch 清零。
        boolean inGui = Minecraft.m_91087_().f_91080_ != null;
        if (inGui) { headYawRelDeg = 0f; pitchDeg = 0f; }
        float headYawRel = (float) Math.toRadians(headYawRelDeg);
        float pitch = (float) Math.toRadians(pitchDeg);
        // rot_y here is the plain interpolated yaw, not a continuous one, so it jumps at
        // wraparound.
        ctx.set("head_yaw", headYawRelDeg);
        ctx.set("head_pitch", pitchDeg);
        ctx.set("rot_x", pitch);
        ctx.set("rot_y", (float) Math.toRadians(lerp(tickDelta, p.f_19859_, p.m_146908_())));
        // 根级朝向变量（弧度）：仅在非 GUI 且内容不从头部角度烘焙看向时注入，否则为 0。
        boolean injectRootLook = !inGui && !CemContent.bakesLookFromHeadAngles();
        // root.rx carries the negated pitch, and root.rz is always 0.
        ctx.set("root.ry", injectRootLook ? headYawRel : 0f);
        ctx.set("root.rx", injectRootLook ? -pitch : 0f);
        ctx.set("root.rz", 0f);

        // 挥臂变量固定为 0。
        ctx.set("swing_progress", 0f);
        boolean mainRight = p.m_5737_() == HumanoidArm.RIGHT;
        ctx.set("is_right_handed", mainRight ? 1f : 0f);
        ctx.set("is_swinging_right_arm", 0f);
        ctx.set("is_swinging_left_arm", 0f);
        // 左/右手是否持物（按主手侧映射）
        boolean mainHeld = !p.m_21205_().m_41619_();
        boolean offHeld = !p.m_21206_().m_41619_();
        // Hands map to sides by the main arm: a left-handed player holding only a main-hand item
        // gets left 1 and right 0.
        ctx.set("is_holding_item_right", mainRight ? (mainHeld ? 1f : 0f) : (offHeld ? 1f : 0f));
        ctx.set("is_holding_item_left", mainRight ? (offHeld ? 1f : 0f) : (mainHeld ? 1f : 0f));
    }

    private static float lerp(float t, float a, float b) { return a + (b - a) * t; }
    private static float wrapDeg(float d) {
        // Java's % keeps the sign of d, so both bounds are checked: −350 stays −350, then becomes
        // 10, and 180 or 540 becomes −180.
        d %= 360f;
        if (d >= 180f) d -= 360f;
        if (d < -180f) d += 360f;
        return d;
    }
}
