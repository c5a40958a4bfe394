// Stand-in for AutoConfig's ConfigData (no registry serves it): only what this mod uses.
package me.shedaniel.autoconfig;

/** Marker of a config class AutoConfig can register. */
public interface ConfigData {
}
