package com.seldania.smoothplayeranimations.state.rules;

import com.seldania.smoothplayeranimations.state.PlayerSnapshot;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

/**
 * Locomotion rules per environment: the matching rule of highest priority wins, the one added
 * first among equals; with no match the fallback state applies.
 */
public final class StateSelector {

    private record Rule(LocomotionState state, int priority, Predicate<PlayerSnapshot> when) {}

    private final LocomotionState fallback;
    private final Map<Environment, List<Rule>> rules = new EnumMap<>(Environment.class);

    public StateSelector(LocomotionState fallback) {
        this.fallback = fallback;
    }

    /** Adds a rule for {@code env}; higher {@code priority} is tried first. */
    public StateSelector add(Environment env, LocomotionState state, int priority,
                             Predicate<PlayerSnapshot> when) {
        List<Rule> list = rules.computeIfAbsent(env, e -> new ArrayList<>());
        list.add(new Rule(state, priority, when));
        // Stable sort: equal priorities keep the order they were added in.
        list.sort((a, b) -> Integer.compare(b.priority, a.priority));
        return this;
    }

    /** The state for this environment and snapshot. */
    public LocomotionState select(Environment env, PlayerSnapshot s) {
        for (Rule r : rules.getOrDefault(env, List.of())) {
            if (r.when.test(s)) return r.state;
        }
        return fallback;
    }
}
