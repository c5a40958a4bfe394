// Stand-in for EMF's config object (optional mod, no registry serves it): only what this mod reflects on.
package traben.entity_model_features.config;

import java.util.LinkedHashSet;
import java.util.Set;

/** EMF's settings. */
public final class EMFConfig {
    /** Ids of the models EMF leaves vanilla (player, player_slim, elytra, zombie, ...). */
    public Set<String> modelsNamesDisabled = new LinkedHashSet<>();
}
