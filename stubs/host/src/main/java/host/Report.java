// The start's printing (not a stand-in of anything): layers, posed frames and screens in plain text.
package host;

import com.mojang.blaze3d.vertex.PoseStack;

import dev.kosmx.playerAnim.api.TransformType;
import dev.kosmx.playerAnim.api.layered.IAnimation;
import dev.kosmx.playerAnim.api.layered.KeyframeAnimationPlayer;
import dev.kosmx.playerAnim.api.layered.ModifierLayer;
import dev.kosmx.playerAnim.api.layered.modifier.AbstractFadeModifier;
import dev.kosmx.playerAnim.core.data.KeyframeAnimation;
import dev.kosmx.playerAnim.core.util.Vec3f;
import dev.kosmx.playerAnim.minecraftApi.PlayerAnimationRegistry;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import me.shedaniel.clothconfig2.api.AbstractConfigListEntry;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.components.events.ContainerEventHandler;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.model.PlayerModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.LivingEntityRenderer;
import net.minecraft.world.entity.LivingEntity;

/** Text forms of what the mod did, for {@link Start}. */
final class Report {

    private Report() {}

    /**
     * An animation as nested {@code Class(parts)}: a clip player as {@code clip:<name>}, a modifier layer as its
     * animation plus any running fade, other animations with their nested animations, string sets (masks) and
     * true mirror flags; {@code (off)} marks an inactive one, {@code -} nothing.
     */
    static String describe(IAnimation a) {
        return describe(a, Collections.newSetFromMap(new IdentityHashMap<>()));
    }

    private static String describe(IAnimation a, Set<Object> seen) {
        if (a == null) return "-";
        if (!seen.add(a)) return "...";
        String off = a.isActive() ? "" : " (off)";
        if (a instanceof KeyframeAnimationPlayer clip) {
            KeyframeAnimation data = (KeyframeAnimation) read(clip, "data");
            Object name = data.extraData.get("name");
            return "clip:" + (name instanceof String s ? PlayerAnimationRegistry.serializeTextToString(s) : "?") + off;
        }
        if (a instanceof ModifierLayer<?> layer) {
            String s = describe(layer.getAnimation(), seen);
            AbstractFadeModifier fade = (AbstractFadeModifier) read(layer, "fade");
            String from = describe((IAnimation) read(layer, "fadeFrom"), seen);
            // A fade from nothing to nothing shows nothing.
            return fade == null || s.equals("-") && from.equals("-") ? s : s + " [fade " + fade.getLength() + " from " + from + "]";
        }
        List<String> parts = new ArrayList<>();
        Set<Set<String>> masks = new HashSet<>();
        for (Class<?> c = a.getClass(); c != Object.class; c = c.getSuperclass()) {
            for (Field f : c.getDeclaredFields()) {
                if (Modifier.isStatic(f.getModifiers())) continue;
                Object v = read(a, f);
                if (v instanceof IAnimation nested) parts.add(describe(nested, seen));
                else if (v instanceof Collection<?> col && !col.isEmpty() && col.iterator().next() instanceof IAnimation) {
                    for (Object o : col) parts.add(describe((IAnimation) o, seen));
                } else if (v instanceof Set<?> set && set.stream().allMatch(String.class::isInstance)) {
                    // A set that only repeats an earlier one in another spelling (case, underscores) is left out.
                    Set<String> norm = new TreeSet<>();
                    set.forEach(o -> norm.add(((String) o).replace("_", "").toLowerCase(Locale.ROOT)));
                    if (masks.add(norm)) parts.add(f.getName() + "=" + new TreeSet<>(set));
                } else if (v instanceof Boolean b && b && f.getName().toLowerCase(Locale.ROOT).contains("mirror")) {
                    parts.add(f.getName());
                }
            }
        }
        return a.getClass().getSimpleName() + (parts.isEmpty() ? "" : "(" + String.join(", ", parts) + ")") + off;
    }

    /** Renders {@code player} at {@code partial} and lists its posed parts, its render layers and what they emitted. */
    static List<String> frame(Minecraft mc, AbstractClientPlayer player, float partial) {
        MultiBufferSource.BufferSource buffers = new MultiBufferSource.BufferSource();
        mc.m_91290_().m_114384_(player, 0, 0, 0, player.m_146908_(), partial, new PoseStack(), buffers, 15728880);
        LivingEntityRenderer<?, ?> renderer =
                (LivingEntityRenderer<?, ?>) mc.m_91290_().playerRenderers.get(player.m_108564_());
        PlayerModel<?> model = (PlayerModel<?>) renderer.m_7200_();
        List<String> out = parts(model);
        // The whole-body and held-item transforms are not model parts: PlayerAnimator applies them to the pose
        // stack and the item layer, read here from the player's stack.
        for (String bone : new String[]{"body", "rightItem", "leftItem"}) {
            Vec3f pos = player.getAnimationStack().get3DTransform(bone, TransformType.POSITION, partial, Vec3f.ZERO);
            Vec3f rot = player.getAnimationStack().get3DTransform(bone, TransformType.ROTATION, partial, Vec3f.ZERO);
            out.add(String.format(Locale.ROOT, "  %-9s pos %6.2f %6.2f %6.2f  rot %6.3f %6.3f %6.3f", bone,
                    pos.getX(), pos.getY(), pos.getZ(), rot.getX(), rot.getY(), rot.getZ()));
        }
        List<String> layers = new ArrayList<>();
        renderer.f_115291_.forEach(l -> layers.add(l.getClass().getSimpleName()));
        out.add("  render layers: " + String.join(" ", layers));
        if (buffers.vertexCounts.isEmpty()) out.add("  emitted nothing");
        buffers.vertexCounts.forEach((type, n) -> out.add("  emitted " + type + ": " + n + " vertices, " + n / 4 + " quads"));
        return out;
    }

    /** Renders a non-player {@code mob} whose renderer has a player model and lists the model and its posed parts. */
    static List<String> mobFrame(Minecraft mc, LivingEntity mob, float partial) {
        mc.m_91290_().m_114384_(mob, 0, 0, 0, mob.m_146908_(), partial, new PoseStack(),
                new MultiBufferSource.BufferSource(), 15728880);
        PlayerModel<?> model = (PlayerModel<?>) ((LivingEntityRenderer<?, ?>) mc.m_91290_().renderers.get(mob.m_6095_())).m_7200_();
        List<String> out = new ArrayList<>();
        out.add("  model " + model.getClass().getSimpleName());
        out.addAll(parts(model));
        return out;
    }

    private static List<String> parts(PlayerModel<?> model) {
        List<String> out = new ArrayList<>();
        ModelPart[] parts = {model.f_102808_, model.f_102810_, model.f_102811_, model.f_102812_, model.f_102813_, model.f_102814_};
        String[] names = {"head", "torso", "rightArm", "leftArm", "rightLeg", "leftLeg"};
        for (int i = 0; i < parts.length; i++) {
            ModelPart p = parts[i];
            out.add(String.format(Locale.ROOT, "  %-9s pos %6.2f %6.2f %6.2f  rot %6.3f %6.3f %6.3f", names[i],
                    p.f_104200_, p.f_104201_, p.f_104202_, p.f_104203_, p.f_104204_, p.f_104205_));
        }
        return out;
    }

    /** A widget of an open screen, with the config row holding it (or null). */
    record Control(String row, AbstractConfigListEntry<?> entry, AbstractWidget widget) {
        String label() {
            return widget.m_6035_().getString();
        }
    }

    /** Every widget of {@code screen}, rows' widgets under their row, in child order. */
    static List<Control> controls(Screen screen) {
        List<Control> out = new ArrayList<>();
        collect(screen.m_6702_(), null, out);
        return out;
    }

    private static void collect(List<? extends GuiEventListener> children, AbstractConfigListEntry<?> entry,
            List<Control> out) {
        for (GuiEventListener l : children) {
            if (l instanceof AbstractWidget w) {
                out.add(new Control(entry == null ? null : entry.getFieldName().getString(), entry, w));
            } else if (l instanceof ContainerEventHandler c) {
                collect(c.m_6702_(), l instanceof AbstractConfigListEntry<?> e ? e : entry, out);
            }
        }
    }

    /**
     * Renders {@code screen} once (rows place their widgets) and lists its text and widgets: a config row's widgets
     * on one line after its name and value, other widgets one line per height on screen.
     */
    static List<String> screen(Screen screen) {
        GuiGraphics g = new GuiGraphics();
        screen.m_88315_(g, 0, 0, 0);
        Map<Object, StringBuilder> lines = new LinkedHashMap<>();
        Set<String> shown = new HashSet<>();
        for (Control c : controls(screen)) {
            StringBuilder line = lines.computeIfAbsent(c.entry() != null ? c.entry() : c.widget().m_252907_(), k -> row(c));
            line.append(" [").append(c.label());
            if (c.widget() instanceof EditBox box) {
                line.append(": ").append(box.m_94155_());
                shown.add(box.m_94155_());
            }
            line.append(c.widget().f_93623_ ? "]" : "] (inactive)");
            shown.add(c.label());
            if (c.row() != null) shown.add(c.row());
        }
        List<String> out = new ArrayList<>();
        lines.values().forEach(l -> out.add(l.toString()));
        for (String text : g.drawnText) {
            if (!text.isEmpty() && shown.add(text)) out.add("  \"" + text + "\"");
        }
        return out;
    }

    /** A row's start: its name and, for a plain value, {@code = value}. */
    private static StringBuilder row(Control c) {
        StringBuilder line = new StringBuilder(" ");
        if (c.entry() == null) return line;
        line.append(' ').append(c.row());
        Object v = c.entry().getValue();
        if (v instanceof Boolean || v instanceof Number || v instanceof CharSequence || v instanceof Enum) line.append(" = ").append(v);
        return line;
    }

    private static Object read(Object target, String name) {
        for (Class<?> c = target.getClass(); c != Object.class; c = c.getSuperclass()) {
            try {
                return read(target, c.getDeclaredField(name));
            } catch (NoSuchFieldException ignored) {
                // look in the superclass
            }
        }
        throw new IllegalStateException(target.getClass() + " has no field " + name);
    }

    private static Object read(Object target, Field f) {
        try {
            f.setAccessible(true);
            return f.get(target);
        } catch (IllegalAccessException | RuntimeException e) {
            return null;
        }
    }
}
