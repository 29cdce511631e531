/*
 * Holds a card model's single chart and stores it as the Chart child of the base model's node.
 */
package com.dornemex.bos.qing.core.model.analysis.square;

import com.dornemex.bos.qing.common.xml.IXmlElement;
import com.dornemex.bos.qing.core.model.analysis.AbstractQingModel;

/**
 * A card (the "square" model): its chart.
 */
public class SquareModel extends AbstractQingModel {

    public static final String TYPE = "square";

    private Chart chartModel = new Chart(ChartType.indicator);

    public SquareModel() {
        super(TYPE);
    }

    public AbstractChart getChartModel() {
        return chartModel;
    }

    public void setChartModel(Chart chartModel) {
        this.chartModel = chartModel;
    }

    @Override
    protected void toXmlMore(IXmlElement modelNode) {
        modelNode.addChild(chartModel.toXml());
    }

    @Override
    protected void fromXmlMore(IXmlElement modelNode) {
        IXmlElement chartNode = modelNode.getChild("Chart");
        String chartType = chartNode == null ? null : chartNode.getAttribute("chartType");
        // The type must be read before the fields because a Chart's type is set at construction.
        // With no Chart node or no attribute it falls back to indicator, the same default a new
        // model has.
        chartModel = new Chart(chartType == null ? ChartType.indicator : ChartType.valueOf(chartType));
        chartModel.fromXml(modelNode);
    }
}
