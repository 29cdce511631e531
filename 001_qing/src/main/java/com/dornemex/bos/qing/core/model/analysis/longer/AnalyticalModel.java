/*
 * Holds a longer analysis as a chart type plus three field sets for column, row and marks, and
 * writes them into or reads them from the model node that the base model passes to its toXmlMore
 * and fromXmlMore hooks. Writing puts the type in an attribute and each set in its own child node.
 * Reading replaces all four fields, so nothing set before a load survives it.
 */
package com.dornemex.bos.qing.core.model.analysis.longer;

import com.dornemex.bos.qing.common.xml.IXmlElement;
import com.dornemex.bos.qing.core.model.analysis.AbstractQingModel;
import com.dornemex.bos.qing.core.model.analysis.common.FieldSet;

/**
 * An analysis (the "longer" model): its chart type and the fields on its column, row and marks.
 */
public class AnalyticalModel extends AbstractQingModel {

    public static final String TYPE = "longer";

    /**
     * Grid is also the value fromXmlMore falls back to when the attribute is absent.
     */
    private ChartType chartType = ChartType.grid;

    private FieldSet column = new FieldSet();

    private FieldSet row = new FieldSet();

    private FieldSet markFieldSet = new FieldSet();

    public AnalyticalModel() {
        super(TYPE);
    }

    public ChartType getChartType() {
        return chartType;
    }

    public void setChartType(ChartType chartType) {
        this.chartType = chartType;
    }

    public FieldSet getColumn() {
        return column;
    }

    public FieldSet getRow() {
        return row;
    }

    public FieldSet getMarkFieldSet() {
        return markFieldSet;
    }

    @Override
    protected void toXmlMore(IXmlElement modelNode) {
        modelNode.setAttribute("chartType", chartType.toPersistance());
        modelNode.addChild(column.toXml("Column"));
        modelNode.addChild(row.toXml("Row"));
        modelNode.addChild(markFieldSet.toXml("Mark"));
    }

    @Override
    protected void fromXmlMore(IXmlElement modelNode) {
        String type = modelNode.getAttribute("chartType");
        // A missing attribute gives grid, while a name matching no constant makes valueOf throw,
        // since names are matched exactly.
        chartType = type == null ? ChartType.grid : ChartType.valueOf(type);
        // An absent Column, Row or Mark child loads as an empty set rather than failing.
        column = FieldSet.fromXml(modelNode, "Column");
        row = FieldSet.fromXml(modelNode, "Row");
        markFieldSet = FieldSet.fromXml(modelNode, "Mark");
    }
}
