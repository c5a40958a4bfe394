// Stand-in for PlayerAnimator's TransformType (no registry serves it): only what this mod and the start use.
package dev.kosmx.playerAnim.api;

/** What a transform query asks for: position (x, y, z), rotation (pitch, yaw, roll) or bend (bend, direction). */
public enum TransformType {
    POSITION, ROTATION, BEND
}
