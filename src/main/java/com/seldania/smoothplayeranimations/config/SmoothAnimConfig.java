package com.seldania.smoothplayeranimations.config;

import com.seldania.smoothplayeranimations.SmoothAnim;
import com.seldania.smoothplayeranimations.state.content.ItemAnimationRules;
import com.seldania.smoothplayeranimations.state.content.ToolAnimations;

import java.util.List;

import me.shedaniel.autoconfig.AutoConfig;
import me.shedaniel.autoconfig.ConfigData;
import me.shedaniel.autoconfig.annotation.Config;
import me.shedaniel.autoconfig.annotation.ConfigEntry;
import me.shedaniel.autoconfig.serializer.GsonConfigSerializer;

/**
 * User-facing configuration, auto-generated into a Cloth Config screen.
 */
@Config(name = "smoothplayeranimations")
public final class SmoothAnimConfig implements ConfigData {

    /** Master switch. */
    public boolean enabled = true;

    // ---- General ----
    @ConfigEntry.Gui.CollapsibleObject
    public General general = new General();

    /** Procedural body-motion toggles. */
    @ConfigEntry.Gui.CollapsibleObject
    public Procedural procedural = new Procedural();

    /** Per-item animation rules. */
    @ConfigEntry.Category("item_anims")
    @ConfigEntry.Gui.TransitiveObject
    public ItemAnims itemAnims = new ItemAnims();

    /**
     * Rows are kept as edited in the screen. toRules converts them on each call, and each row's
     * toRule fills that row's null fields in place.
     */
    public static final class ItemAnims {
        public List<ItemRule> rules = new java.util.ArrayList<>();

        /** The configured rules in the engine's form; empty or invalid rows are skipped. */
        public List<ItemAnimationRules.Rule> toRules() {
            java.util.ArrayList<ItemAnimationRules.Rule> out = new java.util.ArrayList<>();
            for (ItemRule r : rules) {
                // A null row, such as a JSON null in the list, is skipped.
                if (r == null) continue;
                ItemAnimationRules.Rule rule = r.toRule();
                // A row that cannot be converted yields null and is left out, so one bad row never
                // hides the others.
                if (rule != null) out.add(rule);
            }
            return out;
        }
    }

    /** One item-animation rule row in the config. */
    public static final class ItemRule {
        public String item = "";
        public MatchMode match = MatchMode.EXACT;
        public RuleType type = RuleType.HOLD;
        /** Swing sub-category — only for {@link RuleType#SWING}. */
        public SwingKind swingKind = SwingKind.SWORD;
        /** Clip id (a bare name uses the mod namespace) — only for {@link SwingKind#CUSTOM}. */
        public String customClip = "";
        public ClipChoice animation = ClipChoice.DEFAULT_PUNCH;

        /**
         * Converts this row. Returns null if the item text is blank or the id or custom clip does
         * not resolve. Null fields are replaced with their defaults in place, so the row itself is
         * repaired as a side effect.
         */
        ItemAnimationRules.Rule toRule() {
            if (match == null) match = MatchMode.EXACT;
            if (type == null) type = RuleType.HOLD;
            if (animation == null) animation = ClipChoice.DEFAULT_PUNCH;
            if (swingKind == null) swingKind = SwingKind.SWORD;
            if (customClip == null) customClip = "";
            // Whitespace is trimmed first, so "   " counts as blank and the row is dropped.
            String it = item == null ? "" : item.trim();
            if (it.isEmpty()) return null;
            ItemAnimationRules.MatchKind kind;
            String spec;
            switch (match) {
                case SUFFIX -> {
                    kind = ItemAnimationRules.MatchKind.SUFFIX;
                    // One leading '*' is optional: "*_sword" and "_sword" both give "_sword". Only
                    // a single star is stripped, so "**x" gives "*x".
                    spec = it.startsWith("*") ? it.substring(1) : it;
                }
                case PREFIX -> {
                    kind = ItemAnimationRules.MatchKind.PREFIX;
                    // One trailing '*' is optional: "iron_*" gives "iron_".
                    spec = it.endsWith("*") ? it.substring(0, it.length() - 1) : it;
                }
                case NAMESPACE -> {
                    kind = ItemAnimationRules.MatchKind.NAMESPACE;
                    // A trailing ':' is optional: "examplemod:" gives "examplemod".
                    spec = it.endsWith(":") ? it.substring(0, it.length() - 1) : it;
                }
                default -> {
                    // EXACT, and any mode without its own case, parses the text as an id. A null
                    // result drops the row. The spec is the parsed id's string form, not the raw
                    // text.
                    net.minecraft.resources.ResourceLocation rl =
                            net.minecraft.resources.ResourceLocation.m_135820_(it);
                    if (rl == null) return null;
                    kind = ItemAnimationRules.MatchKind.EXACT;
                    spec = rl.toString();
                }
            }
            // SWING rows ignore animation and use swingKind/customClip instead. HOLD and USE rows
            // use animation.
            if (type == RuleType.SWING) return swingRule(spec, kind);
            // DEFAULT_PUNCH and VANILLA have no clip, so both fall back to "punch". The final flag
            // is false only for VANILLA, matching the vanilla case in swingRule.
            return new ItemAnimationRules.Rule(spec, kind, type.engine(),
                    SmoothAnim.id(animation.clip == null ? "punch" : animation.clip),
                    animation != ClipChoice.VANILLA);
        }

        /**
         * Build a swing rule from the chosen sub-category: VANILLA keeps the vanilla swing,
         * CUSTOM plays the given clip id, and every other kind plays its swing category's
         * animation.
         */
        private ItemAnimationRules.Rule swingRule(String spec, ItemAnimationRules.MatchKind kind) {
            ItemAnimationRules.Type engineType = ItemAnimationRules.Type.SWING;
            if (swingKind == SwingKind.VANILLA) {
                return new ItemAnimationRules.Rule(spec, kind, engineType, SmoothAnim.id("punch"), false);
            }
            if (swingKind == SwingKind.CUSTOM) {
                String c = customClip.trim();
                if (c.isEmpty()) return null;
                // An id containing ':' is parsed as given. A bare name goes to the mod namespace,
                // e.g. "my_swing" becomes SmoothAnim.id("my_swing"). A null id drops the row.
                net.minecraft.resources.ResourceLocation animId =
                        net.minecraft.resources.ResourceLocation.m_135820_(c.contains(":") ? c : SmoothAnim.MOD_ID + ":" + c);
                if (animId == null) return null;
                return new ItemAnimationRules.Rule(spec, kind, engineType, animId, true);
            }
            // VANILLA and CUSTOM have already returned above, so category() is non-null here.
            // Moving this call before those checks would dereference a null category.
            ToolAnimations.SwingCategory category = swingKind.category();
            return new ItemAnimationRules.Rule(spec, kind, engineType,
                    category.spec.animId(), true, category);
        }
    }

    /**
     * Label keys are built from the constant name, lowercased with Locale.ROOT, e.g. NAMESPACE
     * gives "smoothplayeranimations.match.namespace" and tooltips append ".tooltip". Renaming a
     * constant changes its key. The other enums here follow the same scheme.
     */
    public enum MatchMode {
        EXACT, SUFFIX, PREFIX, NAMESPACE;
        /** Translated label, keyed by the enum name. */
        public net.minecraft.network.chat.Component label() {
            return net.minecraft.network.chat.Component.m_237115_(
                    "smoothplayeranimations.match." + name().toLowerCase(java.util.Locale.ROOT));
        }
        public net.minecraft.network.chat.Component tooltip() {
            return net.minecraft.network.chat.Component.m_237115_(
                    "smoothplayeranimations.match." + name().toLowerCase(java.util.Locale.ROOT) + ".tooltip");
        }
    }

    /** What triggers the rule's animation: holding, swinging or using the item. */
    public enum RuleType {
        HOLD, SWING, USE;
        public net.minecraft.network.chat.Component label() {
            return net.minecraft.network.chat.Component.m_237115_(
                    "smoothplayeranimations.trigger." + name().toLowerCase(java.util.Locale.ROOT));
        }
        public net.minecraft.network.chat.Component tooltip() {
            return net.minecraft.network.chat.Component.m_237115_(
                    "smoothplayeranimations.trigger." + name().toLowerCase(java.util.Locale.ROOT) + ".tooltip");
        }
        /** The engine slot this mode fills. */
        ItemAnimationRules.Type engine() {
            // Any mode without its own case maps to SWING.
            return switch (this) {
                case HOLD -> ItemAnimationRules.Type.HOLD;
                case USE -> ItemAnimationRules.Type.USE;
                default -> ItemAnimationRules.Type.SWING;
            };
        }
    }

    /**
     * Selectable swing sub-category for an item rule, with a translated label. Most kinds map to
     * a {@link ToolAnimations.SwingCategory}.
     */
    public enum SwingKind {
        PUNCH, SWORD, PICKAXE, AXE, SHOVEL, HOE, TRIDENT, MACE, SPEAR, VANILLA, CUSTOM;
        public net.minecraft.network.chat.Component label() {
            return net.minecraft.network.chat.Component.m_237115_(
                    "smoothplayeranimations.swingkind." + name().toLowerCase(java.util.Locale.ROOT));
        }

        public net.minecraft.network.chat.Component tooltip() {
            return net.minecraft.network.chat.Component.m_237115_(
                    "smoothplayeranimations.swingkind." + name().toLowerCase(java.util.Locale.ROOT) + ".tooltip");
        }

        /** The swing category this kind plays; null for VANILLA/CUSTOM (no category slot). */
        ToolAnimations.SwingCategory category() {
            return switch (this) {
                case PUNCH -> ToolAnimations.SwingCategory.PUNCH;
                case SWORD -> ToolAnimations.SwingCategory.SWORD;
                case PICKAXE -> ToolAnimations.SwingCategory.PICKAXE;
                case AXE -> ToolAnimations.SwingCategory.AXE;
                case SHOVEL -> ToolAnimations.SwingCategory.SHOVEL;
                case HOE -> ToolAnimations.SwingCategory.HOE;
                case TRIDENT -> ToolAnimations.SwingCategory.TRIDENT;
                case MACE -> ToolAnimations.SwingCategory.MACE;
                case SPEAR -> ToolAnimations.SwingCategory.SPEAR;
                case VANILLA, CUSTOM -> null;
            };
        }
    }

    /** Selectable animation for an item rule, by purpose, with a translated label. */
    public enum ClipChoice {
        /** Plays the punch clip. */
        DEFAULT_PUNCH(null),
        /** The vanilla swing itself (don't override). */
        VANILLA(null),
        /**
         * Clip names are bare. toRule resolves them through SmoothAnim.id.
         */
        SWORD("tool_sword_swing"), PICKAXE("tool_pickaxe_swing"), AXE("tool_axe_swing"),
        SHOVEL("tool_shovel_swing"), HOE("tool_hoe_swing"), TRIDENT_SWING("tool_trident_swing"),
        MACE_SWING("tool_mace_swing"), SPEAR_SWING("tool_spear_swing"),
        HOLD_MAP("hold_map"), HOLD_CROSSBOW("hold_crossbow"), HOLD_LIGHT("hold_light"),
        HOLD_SPEAR("hold_spear"), USE_BOW("use_bow"), USE_CROSSBOW("use_crossbow"),
        USE_SHIELD("use_shield"), TRIDENT_THROW("use_trident_throw"), USE_SPEAR("use_spear"),
        SPYGLASS("use_spyglass"), TOOT_HORN("toot_horn"), EATING("eating"), DRINKING("eating"),
        BRUSH("brush");

        /** Bare clip name in the mod namespace, or null for DEFAULT_PUNCH/VANILLA. */
        final String clip;

        ClipChoice(String clip) {
            this.clip = clip;
        }

        public net.minecraft.network.chat.Component label() {
            return net.minecraft.network.chat.Component.m_237115_(
                    "smoothplayeranimations.clip." + name().toLowerCase(java.util.Locale.ROOT));
        }
    }

    public static final class General {
        /**
         * BoundedDiscrete sets the slider range shown in the config screen.
         */
        @ConfigEntry.BoundedDiscrete(min = 0, max = 20)
        public int smoothness = 4;

        @ConfigEntry.BoundedDiscrete(min = -1000, max = 5000)
        @ConfigEntry.Gui.Tooltip
        public int modPriority = 100;

        /** Leave the arm transform to other mods instead of resetting it beneath our animations. */
        public boolean letOthersControlArms = true;

        /** Smooth interpolation between keyframes instead of plain linear interpolation. */
        public boolean smoothInterpolation = true;
    }

    /**
     * Procedural (non-clip) motion toggles — code-computed transforms, not bundled animations.
     * The master {@link #enabled} switch still gates all of them.
     */
    public static final class Procedural {
        /** Yaw body lean while turning on the ground. */
        public boolean bodyLean = true;
        /** Maximum lean amount, in degrees. */
        @ConfigEntry.BoundedDiscrete(min = 0, max = 45)
        public int bodyLeanDegrees = 12;

        /** Swings held lanterns with pendulum physics. */
        @ConfigEntry.Gui.Tooltip
        public boolean lanternAnimation = true;

        /** Custom entity model (CEM) integration. */
        public boolean cemAnimation = true;
    }

    @ConfigEntry.Gui.CollapsibleObject
    public Animations animations = new Animations();

    @ConfigEntry.Gui.CollapsibleObject
    public Tools tools = new Tools();

    public static final class Tools {
        public boolean punch = true;
        public boolean sword = true;
        public boolean pickaxe = true;
        public boolean axe = true;
        public boolean shovel = true;
        public boolean hoe = true;
        public boolean bow = true;
        public boolean crossbow = true;
        public boolean shield = true;
        public boolean map = false;
        public boolean eating = true;
        /** Spyglass use animation. */
        public boolean spyglass = true;
        /** Goat horn tooting animation. */
        public boolean tootHorn = true;
        /** Brush dusting animation. */
        public boolean brush = true;
        /** Trident throw animation. */
        public boolean tridentThrow = true;
        /** Trident attack animation. */
        public boolean tridentAttack = true;
    }

    public static final class Animations {
        /** Walk/run/idle cycles. */
        @ConfigEntry.Gui.Tooltip
        public boolean groundMove = true;
        public boolean sneak = true;
        public boolean jump = true;
        public boolean fall = true;
        public boolean swim = true;
        public boolean elytra = true;
        public boolean climb = true;
        public boolean crawl = true;
        public boolean walkBack = true;
        public boolean stepDown = true;
        public boolean idleSpecial = true;
        /** Idle pose while holding an item. */
        public boolean heldItemIdle = true;
        public boolean horseRiding = true;
        public boolean boatRiding = true;
        /** Bounce overlay animation. */
        public boolean bounce = true;
        /** Swap-hands animation. */
        public boolean swapHands = true;
    }

    /**
     * EMF shield-coexistence bookkeeping. All {@link ConfigEntry.Gui.Excluded}: invisible to
     * Cloth Config, still written to the file.
     */
    @ConfigEntry.Gui.Excluded
    public boolean emfShieldPersisted = false;
    @ConfigEntry.Gui.Excluded
    public List<String> emfShieldOwnedIds = new java.util.ArrayList<>();

    /**
     * Static and transient, so Gson never writes it to the file. It holds the object that get()
     * hands out.
     */
    @ConfigEntry.Gui.Excluded
    private static transient SmoothAnimConfig instance;

    /** Register and load the config. */
    public static void register() {
        // Registers the config, fetches the loaded object, then fills in any containers the file
        // lacked.
        AutoConfig.register(SmoothAnimConfig.class, GsonConfigSerializer::new);
        instance = AutoConfig.getConfigHolder(SmoothAnimConfig.class).getConfig();
        instance.normalize();
    }

    /**
     * Replaces missing nested objects and lists (e.g. absent from an older config file) with
     * defaults, so callers never see a null container.
     */
    private void normalize() {
        if (general == null) general = new General();
        if (procedural == null) procedural = new Procedural();
        if (itemAnims == null) itemAnims = new ItemAnims();
        if (itemAnims.rules == null) itemAnims.rules = new java.util.ArrayList<>();
        if (animations == null) animations = new Animations();
        if (tools == null) tools = new Tools();
        if (emfShieldOwnedIds == null) emfShieldOwnedIds = new java.util.ArrayList<>();
    }

    /**
     * Before register(), this returns an object holding only defaults, not tied to the config
     * file. Normalizing on every call lets callers dereference nested objects without null checks.
     */
    public static SmoothAnimConfig get() {
        if (instance == null) {
            instance = new SmoothAnimConfig();
        }
        instance.normalize();
        return instance;
    }
}
