// Stand-in for Minecraft's Entity (no registry serves it): the state this mod reads, set by the start (no physics).
package net.minecraft.world.entity;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/**
 * Position, rotation, motion and flags of an entity. Per tick the level calls {@link #setOldPosAndRot()} and bumps
 * {@code f_19797_}, the start sets the new state, then {@link #m_8119_()} runs.
 */
public abstract class Entity {
    /** Previous tick's x, y, z. */
    public double f_19854_, f_19855_, f_19856_;
    /** Previous tick's yaw and pitch. */
    public float f_19859_, f_19860_;
    /** Ticks lived. */
    public int f_19797_;
    /** Blocks fallen since last on ground. */
    public float f_19789_;
    /** No collision. */
    public boolean f_19794_;
    /** In water, eyes in water, in lava. */
    public boolean wasTouchingWater, wasEyeInWater, inLava;

    private final EntityType<?> type;
    private final Level level;
    protected UUID uuid = UUID.randomUUID();
    private Vec3 position = Vec3.f_82478_;
    private Vec3 deltaMovement = Vec3.f_82478_;
    private AABB bb;
    private float yRot, xRot;
    private boolean onGround, sprinting, shiftKeyDown, swimming, invisible;
    private Pose pose = Pose.STANDING;
    private Entity vehicle;
    private final List<Entity> passengers = new ArrayList<>();

    public Entity(EntityType<?> type, Level level) {
        this.type = type;
        this.level = level;
        m_6034_(0, 0, 0);
    }

    /** Per-tick update; the base entity has nothing to do. */
    public void m_8119_() {}

    /** Keeps this tick's position and rotation as the previous ones. */
    public void setOldPosAndRot() {
        f_19854_ = m_20185_();
        f_19855_ = m_20186_();
        f_19856_ = m_20189_();
        f_19859_ = yRot;
        f_19860_ = xRot;
    }

    public double m_20185_() {
        return position.f_82479_;
    }

    public double m_20186_() {
        return position.f_82480_;
    }

    public double m_20189_() {
        return position.f_82481_;
    }

    /** Position. */
    public Vec3 m_20182_() {
        return position;
    }

    /** Sets the position and moves the bounding box along. */
    public void m_6034_(double x, double y, double z) {
        position = new Vec3(x, y, z);
        float w = type.width / 2;
        bb = new AABB(x - w, y, z - w, x + w, y + type.height, z + w);
    }

    /** Velocity in blocks per tick. */
    public Vec3 m_20184_() {
        return deltaMovement;
    }

    public void m_20334_(double x, double y, double z) {
        deltaMovement = new Vec3(x, y, z);
    }

    /** Yaw. */
    public float m_146908_() {
        return yRot;
    }

    /** Pitch. */
    public float m_146909_() {
        return xRot;
    }

    public void m_146922_(float yaw) {
        yRot = yaw;
    }

    public void m_146926_(float pitch) {
        xRot = pitch;
    }

    /** Yaw interpolated by partial tick. */
    public float m_5675_(float partial) {
        return partial == 1.0F ? yRot : f_19859_ + partial * (yRot - f_19859_);
    }

    /** Pitch interpolated by partial tick. */
    public float m_5686_(float partial) {
        return partial == 1.0F ? xRot : f_19860_ + partial * (xRot - f_19860_);
    }

    /** On ground. */
    public boolean m_20096_() {
        return onGround;
    }

    public void m_6853_(boolean onGround) {
        this.onGround = onGround;
    }

    /** Sprinting. */
    public boolean m_20142_() {
        return sprinting;
    }

    public void m_6858_(boolean sprinting) {
        this.sprinting = sprinting;
    }

    /** Sneak key held. */
    public boolean m_6144_() {
        return shiftKeyDown;
    }

    public void m_20260_(boolean down) {
        shiftKeyDown = down;
    }

    /** Swimming. */
    public boolean m_6069_() {
        return swimming;
    }

    public void m_20282_(boolean swimming) {
        this.swimming = swimming;
    }

    /** Invisible. */
    public boolean m_20145_() {
        return invisible;
    }

    public void m_6842_(boolean invisible) {
        this.invisible = invisible;
    }

    /** Pose. */
    public Pose m_20089_() {
        return pose;
    }

    public void m_20124_(Pose pose) {
        this.pose = pose;
    }

    /** Crouching pose. */
    public boolean m_6047_() {
        return pose == Pose.CROUCHING;
    }

    /** Swimming pose (swimming or crawling). */
    public boolean m_6067_() {
        return pose == Pose.SWIMMING;
    }

    /** Swimming pose out of water: crawling. */
    public boolean m_20143_() {
        return m_6067_() && !m_20069_();
    }

    /** In water. */
    public boolean m_20069_() {
        return wasTouchingWater;
    }

    /** Eyes in water. */
    public boolean m_5842_() {
        return wasEyeInWater;
    }

    /** In lava. */
    public boolean m_20077_() {
        return inLava;
    }

    /** The entity ridden, or null. */
    public Entity m_20202_() {
        return vehicle;
    }

    /** Riding something. */
    public boolean m_20159_() {
        return vehicle != null;
    }

    /** Riders, first one first. */
    public List<Entity> m_20197_() {
        return List.copyOf(passengers);
    }

    /** Mounts {@code vehicle} as its last passenger. */
    public boolean startRiding(Entity vehicle) {
        stopRiding();
        this.vehicle = vehicle;
        vehicle.passengers.add(this);
        return true;
    }

    public void stopRiding() {
        if (vehicle != null) vehicle.passengers.remove(this);
        vehicle = null;
    }

    public UUID m_20148_() {
        return uuid;
    }

    public EntityType<?> m_6095_() {
        return type;
    }

    /** The level. */
    public Level m_9236_() {
        return level;
    }

    public AABB m_20191_() {
        return bb;
    }

    /** The block under the feet. */
    public BlockPos m_20097_() {
        return BlockPos.m_274561_(m_20185_(), m_20186_() - 0.2, m_20189_());
    }

    /** Squared distance to {@code other}. */
    public double m_20280_(Entity other) {
        double dx = m_20185_() - other.m_20185_(), dy = m_20186_() - other.m_20186_(), dz = m_20189_() - other.m_20189_();
        return dx * dx + dy * dy + dz * dz;
    }
}
