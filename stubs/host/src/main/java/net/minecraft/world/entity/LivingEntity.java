// Stand-in for Minecraft's LivingEntity (no registry serves it): the state this mod reads, set by the start.
package net.minecraft.world.entity;

import java.util.HashSet;
import java.util.Set;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.UseAnim;
import net.minecraft.world.level.Level;

/** Body/head yaw, hands, item use, swing, hurt time, effects and walk animation. */
public abstract class LivingEntity extends Entity {
    private static final int SWING_DURATION = 6;

    /** Body yaw and previous body yaw. */
    public float f_20883_, f_20884_;
    /** Head yaw and previous head yaw. */
    public float f_20885_, f_20886_;
    /** Swinging, and with which hand. */
    public boolean f_20911_;
    public InteractionHand f_20912_;
    /** Hurt flash ticks left. */
    public int f_20916_;
    /** Limb swing state. */
    public final WalkAnimationState f_267362_ = new WalkAnimationState();
    /** Gliding with elytra; on a ladder or vine. */
    public boolean fallFlying, climbing;
    /** Active effects. */
    public final Set<MobEffect> activeEffects = new HashSet<>();

    private ItemStack mainHand = ItemStack.f_41583_, offHand = ItemStack.f_41583_;
    private ItemStack useItem = ItemStack.f_41583_;
    private InteractionHand usedHand = InteractionHand.MAIN_HAND;
    private int swingTime;
    private float attackAnim, oAttackAnim;

    protected LivingEntity(EntityType<? extends LivingEntity> type, Level level) {
        super(type, level);
    }

    /** Also keeps body/head yaw and swing progress as the previous ones. */
    @Override
    public void setOldPosAndRot() {
        super.setOldPosAndRot();
        f_20884_ = f_20883_;
        f_20886_ = f_20885_;
        oAttackAnim = attackAnim;
    }

    /** Counts down the hurt time, advances the swing and the walk animation (from the move since the last tick). */
    @Override
    public void m_8119_() {
        super.m_8119_();
        if (f_20916_ > 0) f_20916_--;
        if (f_20911_) {
            if (++swingTime >= SWING_DURATION) {
                swingTime = 0;
                f_20911_ = false;
            }
        } else {
            swingTime = 0;
        }
        attackAnim = (float) swingTime / SWING_DURATION;
        double dx = m_20185_() - f_19854_, dz = m_20189_() - f_19856_;
        float moved = m_20159_() ? 0.0F : (float) Math.sqrt(dx * dx + dz * dz);
        f_267362_.m_267566_(Math.min(moved * 4.0F, 1.0F), 0.4F);
    }

    /** Starts a swing of {@code hand} (restarts one past its middle). */
    public void swing(InteractionHand hand) {
        if (!f_20911_ || swingTime >= SWING_DURATION / 2 || swingTime < 0) {
            swingTime = -1;
            f_20911_ = true;
            f_20912_ = hand;
        }
    }

    /** Swing progress 0..1 at the partial tick. */
    public float m_21324_(float partial) {
        float d = attackAnim - oAttackAnim;
        if (d < 0.0F) d += 1.0F;
        return oAttackAnim + d * partial;
    }

    public float m_6080_() {
        return f_20885_;
    }

    public void m_5616_(float yaw) {
        f_20885_ = yaw;
    }

    public void m_5618_(float yaw) {
        f_20883_ = yaw;
    }

    /** Gliding. */
    public boolean m_21255_() {
        return fallFlying;
    }

    /** On a climbable block. */
    public boolean m_6147_() {
        return climbing;
    }

    /** Sleeping pose. */
    public boolean m_5803_() {
        return m_20089_() == Pose.SLEEPING;
    }

    /** Main-hand stack. */
    public ItemStack m_21205_() {
        return mainHand;
    }

    /** Off-hand stack. */
    public ItemStack m_21206_() {
        return offHand;
    }

    public void setItemInHand(InteractionHand hand, ItemStack stack) {
        if (hand == InteractionHand.MAIN_HAND) mainHand = stack;
        else offHand = stack;
    }

    /** Starts using the stack in {@code hand}, if any. */
    public void startUsingItem(InteractionHand hand) {
        ItemStack stack = hand == InteractionHand.MAIN_HAND ? mainHand : offHand;
        if (stack.m_41619_() || m_6117_()) return;
        useItem = stack;
        usedHand = hand;
    }

    public void stopUsingItem() {
        useItem = ItemStack.f_41583_;
    }

    /** Using an item. */
    public boolean m_6117_() {
        return !useItem.m_41619_();
    }

    /** The stack in use, or empty. */
    public ItemStack m_21211_() {
        return useItem;
    }

    /** The hand in use. */
    public InteractionHand m_7655_() {
        return usedHand;
    }

    /** Using a blocking item (shield). */
    public boolean m_21254_() {
        return m_6117_() && useItem.m_41780_() == UseAnim.BLOCK;
    }

    public boolean m_21023_(MobEffect effect) {
        return activeEffects.contains(effect);
    }
}
