// Stand-in for Minecraft's ResourceLocationException (no registry serves it): only what this mod and the start use.
package net.minecraft;

/** Thrown for an id with characters a namespace or path may not hold. */
public class ResourceLocationException extends RuntimeException {
    public ResourceLocationException(String message) {
        super(message);
    }
}
