// Stand-in for AutoConfig's GuiProvider (no registry serves it): only what this mod uses.
package me.shedaniel.autoconfig.gui.registry.api;

import java.lang.reflect.Field;
import java.util.List;
import me.shedaniel.autoconfig.gui.registry.GuiRegistry;
import me.shedaniel.clothconfig2.api.AbstractConfigListEntry;

/** Builds the screen entries of one config field. */
@FunctionalInterface
public interface GuiProvider {
    /**
     * @param i18n     the field's option key ({@code text.autoconfig.<name>.option.<path>})
     * @param config   the live object declaring the field; entries save into it
     * @param defaults an object of the same class holding the defaults
     */
    List<AbstractConfigListEntry<?>> get(String i18n, Field field, Object config, Object defaults, GuiRegistry registry);
}
