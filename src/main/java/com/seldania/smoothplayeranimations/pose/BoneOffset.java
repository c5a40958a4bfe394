package com.seldania.smoothplayeranimations.pose;

/** A pose edit for one bone, layered by {@link PoseBuilder#add} or applied by {@link PoseBuilder#set}. */
public final class BoneOffset {

    float posX, posY, posZ;
    float rotX, rotY, rotZ;
    float scaleX, scaleY, scaleZ;
    float bend;

    private BoneOffset() {}

    /** An offset that changes nothing yet: every component 0, scale included, since add sums it. */
    public static BoneOffset additive() {
        return new BoneOffset();
    }

    /** Sets the rotation, in radians. */
    public BoneOffset rot(float x, float y, float z) {
        rotX = x;
        rotY = y;
        rotZ = z;
        return this;
    }
}
