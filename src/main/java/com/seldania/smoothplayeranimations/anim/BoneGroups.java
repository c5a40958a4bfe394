package com.seldania.smoothplayeranimations.anim;

import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

/** Named groups of PlayerAnimator parts, for masks and overrides. */
public final class BoneGroups {

    /**
     * The arm bones whose rotation an upper-body clip overrides. The item bones stay additive, so
     * what lower layers put on the held item (the lantern sway) survives.
     */
    public static final Set<String> ARMS = Set.of("rightArm", "leftArm");

    private BoneGroups() {}

    /**
     * Parts of a comma list of groups: {@code body} (the whole model), {@code torso}, {@code head},
     * {@code arms} (with the held items, which move with them) and {@code legs}.
     */
    public static Set<String> parseMask(String spec) {
        Set<String> parts = new HashSet<>();
        for (String group : spec.split(",")) {
            switch (group.trim().toLowerCase(Locale.ROOT)) {
                case "body" -> parts.add("body");
                case "torso" -> parts.add("torso");
                case "head" -> parts.add("head");
                case "arms" -> parts.addAll(Set.of("rightArm", "leftArm", "rightItem", "leftItem"));
                case "legs" -> parts.addAll(Set.of("rightLeg", "leftLeg"));
                default -> throw new IllegalArgumentException("Unknown bone group: " + group);
            }
        }
        return parts;
    }
}
