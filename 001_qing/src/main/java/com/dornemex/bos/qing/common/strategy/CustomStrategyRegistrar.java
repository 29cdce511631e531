package com.dornemex.bos.qing.common.strategy;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The strategies in force, one per strategy interface, keyed by the interface's name.
 */
public class CustomStrategyRegistrar {

    private static final Map<String, ICustomStrategy> STRATEGIES = new ConcurrentHashMap<String, ICustomStrategy>();

    public static void register(ICustomStrategy strategy) {
        STRATEGIES.put(strategy.getId(), strategy);
    }

    /**
     * Returns the strategy registered for the interface, or null when there is none.
     */
    public static <T> T getStrategy(Class<T> strategyClass) {
        return strategyClass.cast(STRATEGIES.get(strategyClass.getName()));
    }
}
