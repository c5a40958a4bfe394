// Stand-in for AutoConfig's @ConfigEntry annotations (no registry serves them): only those this mod uses.
package me.shedaniel.autoconfig.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/** Field annotations read when the config screen is generated. */
public final class ConfigEntry {

    private ConfigEntry() {}

    /** Puts a top-level field on the tab of this category instead of "default". */
    @Retention(RetentionPolicy.RUNTIME)
    @Target(ElementType.FIELD)
    public @interface Category {
        String value();
    }

    /** Int field edited within these bounds. */
    @Retention(RetentionPolicy.RUNTIME)
    @Target(ElementType.FIELD)
    public @interface BoundedDiscrete {
        long min() default 0;
        long max();
    }

    public static final class Gui {

        private Gui() {}

        /** Nested object whose fields are listed under it. */
        @Retention(RetentionPolicy.RUNTIME)
        @Target(ElementType.FIELD)
        public @interface CollapsibleObject {
        }

        /** Nested object whose fields are listed in its place. */
        @Retention(RetentionPolicy.RUNTIME)
        @Target(ElementType.FIELD)
        public @interface TransitiveObject {
        }

        /** The entry shows the {@code <option key>.@Tooltip} text. */
        @Retention(RetentionPolicy.RUNTIME)
        @Target(ElementType.FIELD)
        public @interface Tooltip {
        }

        /** Field kept out of the screen (still written to the file). */
        @Retention(RetentionPolicy.RUNTIME)
        @Target(ElementType.FIELD)
        public @interface Excluded {
        }
    }
}
