/*
 * Runs ActionController against a fixture player one client tick at a time and reads which test
 * clip PlayerAnimator's upper layer is playing. Each clip lowers the right arm by its index plus
 * one pixel, so rounding the arm's y offset names the clip, and a mirrored clip shows on the left
 * arm. A fixture pack supplies the clips plus two hold rules, one for lanterns and one for the
 * torch. The tests cover release timing after a draw, crossbows on a left-handed player, swings
 * beating use, the swap-hands gesture, and how hold rules combine.
 */
package com.seldania.smoothplayeranimations.state;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;

import com.seldania.smoothplayeranimations.Fixtures;
import com.seldania.smoothplayeranimations.anim.PlayerAnimManager;
import com.seldania.smoothplayeranimations.anim.SwapHandsAnimation;
import com.seldania.smoothplayeranimations.config.SmoothAnimConfig;
import com.seldania.smoothplayeranimations.state.content.ItemAnimationRules;

import dev.kosmx.playerAnim.api.TransformType;
import dev.kosmx.playerAnim.api.layered.ModifierLayer;
import dev.kosmx.playerAnim.core.util.Vec3f;
import dev.kosmx.playerAnim.minecraftApi.PlayerAnimationAccess;

import java.nio.file.Path;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.client.player.LocalPlayer;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.item.CrossbowItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ActionControllerTest {

    /** Test clips: each holds the right arm lower by its place in this list (1 px, 2 px, ...). */
    private static final List<String> CLIPS = List.of("use_bow", "release_bow", "use_trident_throw", "release_trident", "eating", "punch",
            "hold_crossbow", "release_crossbow", "tool_sword_swing", "tool_axe_swing", "hold_lantern",
            "hold_lantern_both", "hold_light", "hold_map");
    private static final InteractionHand MAIN = InteractionHand.MAIN_HAND;
    private static final InteractionHand OFF = InteractionHand.OFF_HAND;

    @TempDir
    Path dir;
    /**
     * The live config that tests edit in the middle of a run, for example to switch tools or
     * lantern animation on and off.
     */
    private SmoothAnimConfig config;
    /**
     * Controller state carries over between the steps of one test.
     */
    private final ActionController ac = new ActionController();
    private LocalPlayer p;
    private ModifierLayer<?> upper;

    @BeforeEach
    void setUp() {
        config = Fixtures.freshConfig(dir);
        // With smoothness at 0, each step is expected to read the whole offset of a single clip.
        config.general.smoothness = 0;
        Map<String, String> files = new HashMap<>();
        for (int i = 0; i < CLIPS.size(); i++) {
            // Offsets start at 1, so an offset of 0 means that arm has no clip.
            files.put("smoothplayeranimations:player_animations/" + CLIPS.get(i) + ".json", Fixtures.clip(CLIPS.get(i), i + 1));
        }
        // *lantern is a suffix pattern, so both hands' items in the hold test match it.
        files.put("smoothplayeranimations:item_animations.json", "{\"rules\":["
                + "{\"item\":\"*lantern\",\"type\":\"hold\",\"animation\":\"hold_lantern\"},"
                + "{\"item\":\"minecraft:torch\",\"type\":\"hold\",\"animation\":\"hold_light\"}]}");
        load(Fixtures.manager(Fixtures.pack("mod_resources", files)));
        p = Fixtures.player();
        // The player's own upper-body layer, read back after every step.
        upper = (ModifierLayer<?>) PlayerAnimationAccess.getPlayerAssociatedData(p).get(PlayerAnimManager.UPPER_LAYER_ID);
    }

    @AfterEach
    void tearDown() {
        Fixtures.freshConfig(dir.resolve("clean"));
        // Reloads with an empty manager, so the clips and rules from this pack do not stay loaded
        // for later tests.
        load(Fixtures.manager());
    }

    private static void load(ResourceManager rm) {
        PlayerAnimManager.reloadKosmxAnimations(rm);
        // Length caches are cleared after the clips reload, so no length from an earlier load
        // remains.
        PlayerAnimManager.clearLengthCaches();
        ItemAnimationRules.reload(rm);
    }

    /** One client tick: the controller decides, then PlayerAnimator ticks the layer. */
    private UpperBodyMode step() {
        UpperBodyMode mode = ac.tick(p, new PlayerSnapshot());
        upper.tick();
        return mode;
    }

    /** The clips on the upper layer, "right arm|left arm" ("-" for none); a mirrored clip shows on the left. */
    private String playing() {
        return arm("rightArm") + "|" + arm("leftArm");
    }

    private String arm(String part) {
        // Reads the arm's position offset at partial tick 0 and maps offset n to clip n - 1.
        int y = Math.round(upper.get3DTransform(part, TransformType.POSITION, 0f, Vec3f.ZERO).getY());
        return y == 0 ? "-" : CLIPS.get(y - 1);
    }

    /** Uses the item in {@code hand} for {@code ticks} ticks; what played on the last of them. */
    private String use(InteractionHand hand, int ticks) {
        // Use stops only after the last step, and the reading comes after that, so it shows what
        // played while the item was still in use.
        p.startUsingItem(hand);
        for (int i = 0; i < ticks; i++) step();
        p.stopUsingItem();
        return playing();
    }

    @Test
    void bowAndTridentReleaseOnlyAfterTheDrawVanillaNeedsThenHoldSevenUpdates() {
        p.setItemInHand(MAIN, new ItemStack(Items.BOW));
        p.startUsingItem(MAIN);
        assertEquals(UpperBodyMode.OURS, step());
        assertEquals("use_bow|-", playing());
        step();
        p.stopUsingItem();
        // Two ticks are too short a draw, so no release clip plays.
        assertEquals(UpperBodyMode.FREE, step());
        assertEquals("-|-", playing());

        // Four ticks of drawing are enough, and the release that follows holds for seven steps
        // before the mode returns to FREE.
        assertEquals("use_bow|-", use(MAIN, 4));
        for (int i = 0; i < 7; i++) assertEquals(UpperBodyMode.OURS, step());
        assertEquals("release_bow|-", playing());
        assertEquals(UpperBodyMode.FREE, step());
        assertEquals("-|-", playing());

        p.setItemInHand(MAIN, new ItemStack(Items.f_42713_));
        // For this item nine ticks of use end in FREE and ten in OURS, a longer minimum than the
        // bow's.
        use(MAIN, 9);
        assertEquals(UpperBodyMode.FREE, step());
        use(MAIN, 10);
        assertEquals(UpperBodyMode.OURS, step());
    }

    @Test
    void useBeatsAReadyCrossbowAndEachPoseFollowsItsHandOnALeftHandedPlayer() {
        p.setMainArm(HumanoidArm.LEFT);
        ItemStack crossbow = new ItemStack(Items.CROSSBOW);
        CrossbowItem.setCharged(crossbow, true);
        p.setItemInHand(MAIN, crossbow);
        assertEquals(UpperBodyMode.OURS, step());
        // The main hand is the left arm, so the hold clip plays mirrored on the left.
        assertEquals("-|hold_crossbow", playing());
        p.setItemInHand(OFF, new ItemStack(Items.BREAD));
        // Eating in the off hand, which is the right arm here, replaces the crossbow hold while it
        // lasts.
        assertEquals("eating|-", use(OFF, 2));
        // The same crossbow losing its charge counts as a shot, and the release clip plays on the
        // left.
        CrossbowItem.setCharged(crossbow, false);
        step();
        step();
        assertEquals("-|release_crossbow", playing());
    }

    @Test
    void swingsFollowTheSwungHandAndBeatUseWhileDisabledOrMissingKindsStandDown() {
        p.setItemInHand(MAIN, new ItemStack(Items.IRON_SWORD));
        p.setItemInHand(OFF, new ItemStack(Items.SHIELD));
        p.startUsingItem(OFF);
        // With f_20911_ set and f_20912_ naming the main hand, the sword swing plays over the
        // shield use.
        p.f_20911_ = true;
        p.f_20912_ = MAIN;
        assertEquals(UpperBodyMode.OURS, step());
        assertEquals("tool_sword_swing|-", playing());
        p.stopUsingItem();
        p.setItemInHand(OFF, new ItemStack(Items.IRON_AXE));
        // Naming the off hand moves the swing to the off-hand axe on the left arm.
        p.f_20912_ = OFF;
        step();
        assertEquals("-|tool_axe_swing", playing());
        config.tools.axe = false;
        // A swing whose kind is turned off in config gives YIELD and no clip.
        assertEquals(UpperBodyMode.YIELD, step());
        assertEquals("-|-", playing());
        p.f_20912_ = MAIN;
        p.setItemInHand(MAIN, new ItemStack(Items.IRON_HOE));
        // No hoe swing clip is loaded, and the controller returns FREE rather than YIELD.
        assertEquals(UpperBodyMode.FREE, step());
    }

    @Test
    void swapGestureNeedsEachHandToTakeTheOthersDifferentStack() {
        ItemStack sword = new ItemStack(Items.IRON_SWORD);
        p.setItemInHand(MAIN, sword);
        step();
        p.setItemInHand(MAIN, ItemStack.f_41583_);
        p.setItemInHand(OFF, sword);
        // The sword moved from the main hand to the off hand, so the swap gesture runs for six
        // steps.
        for (int i = 0; i < 6; i++) assertEquals(UpperBodyMode.OURS, step());
        assertInstanceOf(SwapHandsAnimation.class, upper.getAnimation());
        assertEquals(UpperBodyMode.FREE, step());

        // The swords trade hands again, but both hands held an iron sword before and after, so no
        // gesture plays.
        p.setItemInHand(MAIN, sword.m_41777_());
        step();
        p.setItemInHand(MAIN, sword);
        p.setItemInHand(OFF, sword.m_41777_());
        assertEquals(UpperBodyMode.FREE, step());
    }

    @Test
    void holdRulesTakeTheBothHandsPoseOrLayerTwoOneHandedHoldsThenTheMap() {
        p.setItemInHand(MAIN, new ItemStack(Items.f_42778_));
        p.setItemInHand(OFF, new ItemStack(Items.f_42779_));
        // With a lantern-rule item in each hand, the single both-hands clip plays instead of two
        // one-handed holds.
        assertEquals(UpperBodyMode.OURS, step());
        assertEquals("hold_lantern_both|-", playing());
        config.procedural.lanternAnimation = false;
        // With lantern animation off, neither hand plays a lantern clip.
        assertEquals(UpperBodyMode.FREE, step());
        assertEquals("-|-", playing());
        config.procedural.lanternAnimation = true;
        p.setItemInHand(MAIN, new ItemStack(Items.TORCH));
        step();
        // The torch takes the main hand's hold, and the off-hand item keeps its one-handed
        // hold_lantern on the left arm.
        assertEquals("hold_light|hold_lantern", playing());

        p.setItemInHand(MAIN, new ItemStack(Items.FILLED_MAP));
        p.setItemInHand(OFF, ItemStack.f_41583_);
        // A filled map plays nothing until config.tools.map is turned on.
        assertEquals(UpperBodyMode.FREE, step());
        config.tools.map = true;
        step();
        assertEquals("hold_map|-", playing());
    }
}
