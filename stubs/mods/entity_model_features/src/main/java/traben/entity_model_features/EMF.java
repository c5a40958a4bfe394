// Stand-in for EMF's main class (optional mod, no registry serves it): only what this mod reflects on.
package traben.entity_model_features;

import traben.entity_model_features.config.EMFConfigHandler;

public final class EMF {
    private static EMFConfigHandler config;

    private EMF() {}

    /** EMF's config, read from its file on first use. */
    public static EMFConfigHandler config() {
        if (config == null) config = new EMFConfigHandler();
        return config;
    }
}
