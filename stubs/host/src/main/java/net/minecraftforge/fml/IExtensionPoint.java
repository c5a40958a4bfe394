// Stand-in for Forge's IExtensionPoint (no registry serves it): the marker of extension records.
package net.minecraftforge.fml;

/** An extension a mod registers with its loading context. */
public interface IExtensionPoint<T extends Record> {
}
