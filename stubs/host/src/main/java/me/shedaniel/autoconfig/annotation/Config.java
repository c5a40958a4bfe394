// Stand-in for AutoConfig's @Config (no registry serves it): only what this mod uses.
package me.shedaniel.autoconfig.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/** Names a config class: its file is {@code config/<name>.json}, its keys {@code text.autoconfig.<name>.*}. */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface Config {
    String name();
}
