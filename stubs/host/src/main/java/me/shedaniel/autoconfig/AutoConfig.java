// Stand-in for AutoConfig's AutoConfig (no registry serves it): only what this mod uses.
package me.shedaniel.autoconfig;

import java.util.HashMap;
import java.util.Map;
import java.util.function.Supplier;
import me.shedaniel.autoconfig.annotation.Config;
import me.shedaniel.autoconfig.gui.registry.GuiRegistry;
import me.shedaniel.autoconfig.serializer.ConfigSerializer;
import me.shedaniel.clothconfig2.gui.ClothConfigScreen;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

/** Registry of the config classes: their loaded objects, GUI registries and generated screens. */
public final class AutoConfig {
    private static final Map<Class<?>, ConfigHolder<?>> HOLDERS = new HashMap<>();
    private static final Map<Class<?>, GuiRegistry> GUI_REGISTRIES = new HashMap<>();

    private AutoConfig() {}

    /** Loads the config through the serializer the factory builds (the defaults are written when no file exists). */
    public static <T extends ConfigData> void register(Class<T> cls, ConfigSerializer.Factory<T> factory) {
        HOLDERS.put(cls, new ConfigHolder<>(factory.create(cls.getAnnotation(Config.class), cls)));
    }

    @SuppressWarnings("unchecked")
    public static <T extends ConfigData> ConfigHolder<T> getConfigHolder(Class<T> cls) {
        return (ConfigHolder<T>) HOLDERS.get(cls);
    }

    public static <T extends ConfigData> GuiRegistry getGuiRegistry(Class<T> cls) {
        return GUI_REGISTRIES.computeIfAbsent(cls, c -> new GuiRegistry());
    }

    /** Each call of the supplier builds a fresh screen over the registered config's live object. */
    public static <T extends ConfigData> Supplier<Screen> getConfigScreen(Class<T> cls, Screen parent) {
        return () -> {
            ConfigHolder<T> holder = getConfigHolder(cls);
            String prefix = "text.autoconfig." + cls.getAnnotation(Config.class).name();
            return new ClothConfigScreen(parent, Component.m_237115_(prefix + ".title"),
                    getGuiRegistry(cls).categories(prefix, holder.getConfig(), holder.defaults()), holder::save);
        };
    }
}
