package com.seldania.smoothplayeranimations.pose;

/**
 * The mutable pose contributors edit. The composer re-seeds it per bone+type; fields are
 * package-visible so the composer can read the result.
 */
public final class PoseBuilder {

    private String name;

    float posX, posY, posZ;
    float rotX, rotY, rotZ;
    float scaleX, scaleY, scaleZ;
    /** Bend, zeroed per bone. */
    float bend;

    /**
     * Seeds the identity pose: zero position, rotation and bend, unit scale. It must run before
     * each bone, since values carry over between calls.
     */
    void begin(String boneName) {
        this.name = boneName;
        posX = posY = posZ = 0f;
        rotX = rotY = rotZ = 0f;
        scaleX = scaleY = scaleZ = 1f;
        bend = 0f;
    }

    /** The model-part name being transformed, e.g. "body". */
    public String boneName() {
        return name;
    }

    /** Replaces the accumulated pose with {@code pose}. */
    public void set(BoneOffset pose) {
        // A null pose leaves the builder untouched.
        if (pose == null) {
            return;
        }
        posX = pose.posX;
        posY = pose.posY;
        posZ = pose.posZ;
        rotX = pose.rotX;
        rotY = pose.rotY;
        rotZ = pose.rotZ;
        scaleX = pose.scaleX;
        scaleY = pose.scaleY;
        scaleZ = pose.scaleZ;
        bend = pose.bend;
    }

    /** Layers {@code off} on top of the accumulated pose: every component adds. */
    public void add(BoneOffset off) {
        if (off == null) {
            return;
        }
        posX += off.posX;
        posY += off.posY;
        posZ += off.posZ;
        rotX += off.rotX;
        rotY += off.rotY;
        rotZ += off.rotZ;
        // Scale adds too, so an offset meant to leave scale unchanged must carry 0 there, not 1.
        scaleX += off.scaleX;
        scaleY += off.scaleY;
        scaleZ += off.scaleZ;
        bend += off.bend;
    }
}
