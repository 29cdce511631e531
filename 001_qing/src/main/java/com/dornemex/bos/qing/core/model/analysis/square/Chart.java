package com.dornemex.bos.qing.core.model.analysis.square;

/**
 * A card's chart of any chart type, its fields kept in one list.
 */
public class Chart extends AbstractChart {

    Chart() {
        this(ChartType.indicator);
    }

    public Chart(ChartType chartType) {
        super(chartType);
    }
}
