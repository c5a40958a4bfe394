package com.seldania.smoothplayeranimations.state.content;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.seldania.smoothplayeranimations.SmoothAnim;
import com.seldania.smoothplayeranimations.config.SmoothAnimConfig;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import me.shedaniel.autoconfig.AutoConfig;

import net.minecraft.client.Minecraft;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.Resource;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.ItemStack;

/**
 * Item → animation rules. A rule maps an item to a {@code player_animations} clip, matching by an
 * exact id, a trailing/leading wildcard, or a whole namespace — with the most specific match
 * winning, so one file can fan a base animation out to all of a pack's items.
 *
 * <p>Rules come from the in-game config panel and from every
 * {@code item_animations.json} in the loaded packs. Malformed files are skipped with a warning,
 * and {@link #reload} cross-checks <i>exact</i> item rules against the live registry, logging
 * ids that match no item so typos surface in the log instead of silently animating nothing.
 */
public final class ItemAnimationRules {

    /**
     * This resolves under the mod namespace, so a pack must place the file there for it to be
     * read.
     */
    private static final ResourceLocation FILE = SmoothAnim.id("item_animations.json");

    /** Rules read from packs, kept across config saves — the baseline the config layer rebuilds on top of. */
    private static volatile List<Rule> packRules = List.of();
    /** Config + pack rules, rebuilt by {@link #applyConfigRules}; the config layer wins ties. */
    private static volatile List<Rule> rules = List.of();

    private ItemAnimationRules() {}

    /**
     * Rebuild the active rule list from the config panel's rules plus pack rules.
     */
    public static void applyConfigRules() {
        // Config rules go first. On equal scores match keeps the earliest rule, so a config rule
        // beats a pack rule on a tie.
        List<Rule> cfg = SmoothAnimConfig.get().itemAnims.toRules();
        List<Rule> merged = new ArrayList<>(cfg.size() + packRules.size());
        merged.addAll(cfg);
        merged.addAll(packRules);
        // An unmodifiable snapshot is swapped in with one volatile write. Readers see either the
        // old list or the new one, never a partial list.
        rules = List.copyOf(merged);
    }

    /**
     * Registers a config-save listener: every rule saved with a blank item takes the player's
     * main-hand item as an exact match, then the active rules are rebuilt.
     */
    public static void registerConfigHook() {
        AutoConfig.getConfigHolder(SmoothAnimConfig.class)
                .registerSaveListener((holder, cfg) -> {
                    // The saved rules are edited in place before the rebuild. A blank item stays
                    // blank when there is no player or the main hand is empty.
                    for (SmoothAnimConfig.ItemRule r : cfg.itemAnims.rules) {
                        if (r.item == null || r.item.isBlank()) {
                            Minecraft mc = Minecraft.m_91087_();
                            if (mc != null && mc.f_91074_ != null
                                    && !mc.f_91074_.m_21205_().m_41619_()) {
                                r.item = BuiltInRegistries.f_257033_.m_7981_(
                                        mc.f_91074_.m_21205_().m_41720_()).toString();
                                // The filled-in value is a full item id, so it can only be an
                                // exact match.
                                r.match = SmoothAnimConfig.MatchMode.EXACT;
                            }
                        }
                    }
                    applyConfigRules();
                    return InteractionResult.PASS;
                });
    }

    /** The winning rule for {@code stack}: the most specific match among the given-type rules. */
    public static Rule match(ItemStack stack, Type type) {
        // An empty stack never matches a rule.
        if (stack.m_41619_()) return null;
        ResourceLocation id = BuiltInRegistries.f_257033_.m_7981_(stack.m_41720_());
        String fullId = id.toString();
        String namespace = id.m_135827_();

        Rule best = null;
        // Non-matching rules score -1. With a strict greater-than they are never picked, and the
        // earliest rule wins a tie.
        int bestScore = -1;
        for (Rule r : rules) {
            // Disabled rules still match here. A disabled winner shadows weaker rules, and callers
            // check enabled.
            if (r.type() != type) continue;
            int score = r.score(fullId, namespace);
            if (score > bestScore) {
                best = r;
                bestScore = score;
            }
        }
        return best;
    }

    /**
     * Load rules from every {@code item_animations.json} across packs. The resource stack is
     * read in reverse order, so rules from higher packs come first and win ties. A malformed
     * file is skipped but valid files still load.
     */
    public static void reload(ResourceManager manager) {
        List<Rule> loaded = new ArrayList<>();
        List<Resource> all;
        try {
            // A failed listing counts as no pack files, and config rules are still applied below.
            all = manager.m_213829_(FILE);
        } catch (Exception e) {
            all = List.of();
        }
        for (int i = all.size() - 1; i >= 0; i--) {
            Resource resource = all.get(i);
            try (InputStream is = resource.m_215507_();
                 Reader reader = new InputStreamReader(is, StandardCharsets.UTF_8)) {
                JsonObject root = JsonParser.parseReader(reader).getAsJsonObject();
                // A file without "rules" adds nothing and logs nothing. A "rules" value that is
                // not an array throws, and the whole file is skipped.
                JsonArray arr = root.has("rules") ? root.getAsJsonArray("rules") : null;
                if (arr == null) continue;
                for (JsonElement el : arr) {
                    // A non-object element throws. Rules parsed earlier in that file stay loaded,
                    // and the rest of the file is dropped.
                    Rule rule = parseRule(el.getAsJsonObject());
                    if (rule != null) loaded.add(rule);
                }
            } catch (Exception e) {
                SmoothAnim.LOGGER.warn("[SmoothAnim] skipping a malformed item_animations.json: {}", e.toString());
            }
        }
        packRules = List.copyOf(loaded);
        applyConfigRules();
        SmoothAnim.LOGGER.info("[SmoothAnim] loaded {} item-animation rule(s) ({} from packs/jar, {} from the config panel).",
                rules.size(), packRules.size(), rules.size() - packRules.size());

        // Exact item rules that match nothing in the registry are almost always a typo or a
        // mod that isn't installed — the clip loads fine but never animates anything.
        // Flag them once per reload.
        List<ResourceLocation> unknown = new ArrayList<>();
        for (Rule r : rules) {
            // Only exact rules name a single id that can be checked, so wildcard rules are
            // skipped.
            if (r.kind() != MatchKind.EXACT) continue;
            ResourceLocation id = ResourceLocation.m_135820_(r.spec());
            // The null check covers specs that do not parse as ids.
            if (id != null && !BuiltInRegistries.f_257033_.m_7804_(id) && !unknown.contains(id)) {
                unknown.add(id);
            }
        }
        if (!unknown.isEmpty()) {
            SmoothAnim.LOGGER.warn("[SmoothAnim] {} item-animation rule(s) reference items not present in this"
                            + " instance (typo, or the mod isn't installed) — they will do nothing: {}",
                    unknown.size(), unknown);
        }
    }

    /** {@code null} if the item is missing or an exact item id or the animation id doesn't parse. */
    private static Rule parseRule(JsonObject o) {
        String item = str(o, "item");
        if (item == null) return null;
        item = item.trim();
        MatchKind kind;
        String spec;
        // Check order matters. A leading "*" makes a suffix rule even when a colon is present, so
        // "*_sword" gives the spec "_sword". Suffixes are tested against the full id, including
        // the namespace.
        if (item.startsWith("*")) {
            kind = MatchKind.SUFFIX;
            spec = item.substring(1);
        } else if (!item.contains(":")) {
            kind = MatchKind.NAMESPACE;
            spec = item;
        } else if (item.endsWith(":")) {
            kind = MatchKind.NAMESPACE;
            spec = item.substring(0, item.length() - 1);
        } else if (item.endsWith("*")) {
            kind = MatchKind.PREFIX;
            spec = item.substring(0, item.length() - 1);
        } else if (item.endsWith("_")) {
            // A trailing "_" is prefix shorthand.
            kind = MatchKind.PREFIX;
            // The "_" is kept, so "minecraft:iron_" works as a prefix without a "*".
            spec = item;
        } else {
            kind = MatchKind.EXACT;
            spec = item;
            // Only exact ids are validated. Wildcard specs are kept as written.
            if (ResourceLocation.m_135820_(spec) == null) return null;
        }

        // A missing or blank animation falls back to punch.
        String anim = str(o, "animation");
        ResourceLocation animId;
        if (anim == null || anim.isBlank()) {
            animId = SmoothAnim.id("punch");
        } else {
            // An id without a colon is taken to be in the mod's own namespace.
            animId = ResourceLocation.m_135820_(anim.contains(":") ? anim : SmoothAnim.MOD_ID + ":" + anim);
            if (animId == null) return null;
        }

        Type type = parseType(str(o, "type"));
        // A missing "enabled" means the rule is enabled.
        boolean enabled = !o.has("enabled") || o.get("enabled").getAsBoolean();
        // A swing kind wins over the animation field.
        ToolAnimations.SwingCategory category = type == Type.SWING ? parseKind(str(o, "kind")) : null;
        if (category != null) animId = category.spec.animId();
        return new Rule(spec, kind, type, animId, enabled, category);
    }

    /** The datapack spelling of a kind; unknown names warn and fall back to the plain animation. */
    private static ToolAnimations.SwingCategory parseKind(String s) {
        if (s == null || s.isBlank()) return null;
        try {
            // Matching ignores case and surrounding spaces, so " pickaxe " selects PICKAXE.
            return ToolAnimations.SwingCategory.valueOf(s.trim().toUpperCase(Locale.ROOT));
        } catch (IllegalArgumentException e) {
            SmoothAnim.LOGGER.warn("[SmoothAnim] unknown item-animation \"kind\": {} — rule falls back to its animation", s);
            return null;
        }
    }

    private static Type parseType(String s) {
        // A missing or unrecognised type defaults to SWING, and "charge" is an alias for USE. The
        // value is not trimmed.
        if (s == null) return Type.SWING;
        return switch (s.toLowerCase(Locale.ROOT)) {
            case "hold" -> Type.HOLD;
            case "use", "charge" -> Type.USE;
            default -> Type.SWING;
        };
    }

    private static String str(JsonObject o, String key) {
        // Objects, arrays and JSON null read as absent. Numbers and booleans come back as strings.
        return o.has(key) && o.get(key).isJsonPrimitive() ? o.get(key).getAsString() : null;
    }

    public enum Type { SWING, HOLD, USE }

    public enum MatchKind { EXACT, PREFIX, SUFFIX, NAMESPACE }

    /**
     * One rule. {@code score} ranks specificity so overlapping rules resolve to the most targeted:
     * an exact id beats any wildcard, and among wildcards a longer literal wins.
     *
     * @param category when non-null (swing rules only), the swing uses the category's clip and
     *     tool toggle instead of {@link #animation}.
     */
    public record Rule(String spec, MatchKind kind, Type type, ResourceLocation animation, boolean enabled,
                       ToolAnimations.SwingCategory category) {

        /** Rule without a swing category: {@code animation} plays as written. */
        public Rule(String spec, MatchKind kind, Type type, ResourceLocation animation, boolean enabled) {
            this(spec, kind, type, animation, enabled, null);
        }

        int score(String fullId, String namespace) {
            return switch (kind) {
                // Example scores: exact is 1,000,000; "minecraft:iron_" as a prefix is 1,000 + 15
                // = 1,015; namespace is 1. A prefix and a suffix of equal length tie, and the
                // earlier rule wins.
                case EXACT -> spec.equals(fullId) ? 1_000_000 : -1;
                case PREFIX -> fullId.startsWith(spec) ? 1_000 + spec.length() : -1;
                case SUFFIX -> fullId.endsWith(spec) ? 1_000 + spec.length() : -1;
                case NAMESPACE -> namespace.equals(spec) ? 1 : -1;
            };
        }
    }
}
