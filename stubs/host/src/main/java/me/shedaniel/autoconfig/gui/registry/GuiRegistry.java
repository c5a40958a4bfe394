// Stand-in for AutoConfig's GuiRegistry (no registry serves it): only what this mod and the stand-ins use.
package me.shedaniel.autoconfig.gui.registry;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.function.Predicate;
import me.shedaniel.autoconfig.annotation.ConfigEntry;
import me.shedaniel.autoconfig.gui.registry.api.GuiProvider;
import me.shedaniel.clothconfig2.api.AbstractConfigListEntry;
import me.shedaniel.clothconfig2.gui.entries.BooleanListEntry;
import me.shedaniel.clothconfig2.gui.entries.IntegerSliderEntry;
import net.minecraft.network.chat.Component;

/** Turns the fields of a config object into screen entries, through the registered providers first. */
public final class GuiRegistry {
    private final Map<Predicate<Field>, GuiProvider> predicateProviders = new LinkedHashMap<>();

    /** The provider builds the entries of every field the predicate accepts (earliest registration wins). */
    public void registerPredicateProvider(GuiProvider provider, Predicate<Field> predicate) {
        predicateProviders.put(predicate, provider);
    }

    /**
     * The entries of each category tab, keyed {@code <prefix>.category.<category or "default">}, from the
     * top-level fields of {@code config}; option keys are {@code <prefix>.option.<field path>}.
     */
    public Map<String, List<AbstractConfigListEntry<?>>> categories(String prefix, Object config, Object defaults) {
        Map<String, List<AbstractConfigListEntry<?>>> tabs = new LinkedHashMap<>();
        for (Field f : shownFields(config.getClass())) {
            ConfigEntry.Category c = f.getAnnotation(ConfigEntry.Category.class);
            tabs.computeIfAbsent(prefix + ".category." + (c == null ? "default" : c.value()), k -> new ArrayList<>())
                    .addAll(entries(prefix + ".option." + f.getName(), f, config, defaults));
        }
        return tabs;
    }

    private List<AbstractConfigListEntry<?>> entries(String i18n, Field f, Object config, Object defaults) {
        for (Map.Entry<Predicate<Field>, GuiProvider> p : predicateProviders.entrySet()) {
            if (p.getKey().test(f)) return p.getValue().get(i18n, f, config, defaults, this);
        }
        Component name = Component.m_237115_(i18n);
        Optional<Component[]> tip = f.isAnnotationPresent(ConfigEntry.Gui.Tooltip.class)
                ? Optional.of(new Component[]{Component.m_237115_(i18n + ".@Tooltip")}) : Optional.empty();
        // Both annotations list the nested fields in place in this stub; in AutoConfig,
        // CollapsibleObject builds a collapsible sub-category row, and only TransitiveObject lists
        // the fields in its place.
        if (f.isAnnotationPresent(ConfigEntry.Gui.CollapsibleObject.class)
                || f.isAnnotationPresent(ConfigEntry.Gui.TransitiveObject.class)) {
            // Nested objects are listed expanded, their fields keyed under the field's own key.
            Object child = read(f, config), childDefaults = read(f, defaults);
            List<AbstractConfigListEntry<?>> out = new ArrayList<>();
            for (Field g : shownFields(f.getType())) {
                out.addAll(entries(i18n + "." + g.getName(), g, child, childDefaults));
            }
            return out;
        }
        if (f.getType() == boolean.class) {
            return List.of(new BooleanListEntry(name, (Boolean) read(f, config),
                    Component.m_237115_("text.cloth-config.reset_value"), () -> (Boolean) read(f, defaults),
                    v -> write(f, config, v), () -> tip, false));
        }
        ConfigEntry.BoundedDiscrete b = f.getAnnotation(ConfigEntry.BoundedDiscrete.class);
        if (f.getType() == int.class && b != null) {
            return List.of(new IntegerSliderEntry(name, (int) b.min(), (int) b.max(), (Integer) read(f, config),
                    v -> write(f, config, v), () -> tip));
        }
        // Any other field type, or an int without BoundedDiscrete, throws in this stub, whereas
        // AutoConfig has default entries for strings, other number types, enums and lists.
        throw new IllegalStateException("no config screen entry for " + f);
    }

    private static List<Field> shownFields(Class<?> cls) {
        List<Field> out = new ArrayList<>();
        for (Field f : cls.getDeclaredFields()) {
            if (!Modifier.isStatic(f.getModifiers()) && !f.isAnnotationPresent(ConfigEntry.Gui.Excluded.class)) out.add(f);
        }
        return out;
    }

    private static Object read(Field f, Object owner) {
        try {
            return f.get(owner);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void write(Field f, Object owner, Object value) {
        try {
            f.set(owner, value);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }
}
