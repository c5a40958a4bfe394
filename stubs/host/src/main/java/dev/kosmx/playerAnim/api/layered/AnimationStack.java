// Stand-in for PlayerAnimator's AnimationStack (no registry serves it): only what this mod and the start use.
package dev.kosmx.playerAnim.api.layered;

import dev.kosmx.playerAnim.api.TransformType;
import dev.kosmx.playerAnim.core.util.Pair;
import dev.kosmx.playerAnim.core.util.Vec3f;

import java.util.ArrayList;

import org.jetbrains.annotations.NotNull;

/** A player's layers by priority; each active layer transforms what the layers below it produced. */
public class AnimationStack implements IAnimation {
    /** (priority, layer), ascending by priority; read reflectively by the mod. */
    private final ArrayList<Pair<Integer, IAnimation>> layers = new ArrayList<>();

    /** Adds a layer above every layer of lower or equal priority. */
    public void addAnimLayer(int priority, IAnimation layer) {
        int i = 0;
        while (i < layers.size() && layers.get(i).getLeft() <= priority) i++;
        layers.add(i, new Pair<>(priority, layer));
    }

    @Override
    public boolean isActive() {
        for (Pair<Integer, IAnimation> layer : layers) {
            if (layer.getRight().isActive()) return true;
        }
        return false;
    }

    @Override
    public void tick() {
        for (Pair<Integer, IAnimation> layer : layers) layer.getRight().tick();
    }

    @Override
    public void setupAnim(float tickDelta) {
        for (Pair<Integer, IAnimation> layer : layers) {
            if (layer.getRight().isActive()) layer.getRight().setupAnim(tickDelta);
        }
    }

    @Override
    public @NotNull Vec3f get3DTransform(@NotNull String modelName, @NotNull TransformType type, float tickDelta,
                                         @NotNull Vec3f value0) {
        Vec3f value = value0;
        for (Pair<Integer, IAnimation> layer : layers) {
            if (layer.getRight().isActive()) value = layer.getRight().get3DTransform(modelName, type, tickDelta, value);
        }
        return value;
    }
}
