package com.dornemex.bos.qing.publish.model;

/**
 * How push records are kept: all of them, those within a time span, or a number of the newest.
 */
public enum PushRecordSavingStrategy {
    all(0),
    time(1),
    number(2);

    /**
     * What gets stored in fstrategy.
     */
    private final int index;

    private PushRecordSavingStrategy(int index) {
        this.index = index;
    }

    /**
     * The strategy stored under the index; an unknown index throws IllegalArgumentException.
     */
    public static PushRecordSavingStrategy getStrategyByIndex(int index) {
        for (PushRecordSavingStrategy strategy : values()) {
            if (strategy.index == index) {
                return strategy;
            }
        }
        throw new IllegalArgumentException("Unknown push record saving strategy index: " + index);
    }

    /**
     * The index to store for a strategy name; an unknown or null name throws
     * IllegalArgumentException.
     */
    public static int getStrategyByName(String name) {
        for (PushRecordSavingStrategy strategy : values()) {
            if (strategy.name().equals(name)) {
                return strategy.index;
            }
        }
        throw new IllegalArgumentException("Unknown push record saving strategy: " + name);
    }
}
