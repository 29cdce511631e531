package com.dornemex.bos.qing.core.model.analysis.square;

/**
 * The chart a card (square) draws; stored by its name.
 */
public enum ChartType {
    indicator,
    bar,
    line,
    pie,
    gauge,
    grid;

    public String toPersistance() {
        return name();
    }
}
