package com.dornemex.bos.qing.core.model.analysis.longer;

/**
 * The chart an analysis draws; stored by its name.
 */
public enum ChartType {
    grid,
    bar,
    line,
    pie,
    area,
    scatter,
    map;

    public String toPersistance() {
        return name();
    }
}
