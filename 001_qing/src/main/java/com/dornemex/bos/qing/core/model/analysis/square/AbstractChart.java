/*
 * Holds a card chart's type and field set, filters those fields by role, and writes itself as a
 * Chart node with the type as an attribute. fromXml reads only the fields, because the type is
 * fixed by the constructor, so the caller has to read the type from the node first, as SquareModel
 * does.
 */
package com.dornemex.bos.qing.core.model.analysis.square;

import com.dornemex.bos.qing.common.xml.IXmlElement;
import com.dornemex.bos.qing.core.model.analysis.common.AnalyticalField;
import com.dornemex.bos.qing.core.model.analysis.common.FieldSet;

import java.util.ArrayList;
import java.util.List;

/**
 * The chart of a card: its chart type and the fields it places, searched by their role.
 */
public abstract class AbstractChart {

    private ChartType chartType;

    private FieldSet fieldSet = new FieldSet();

    protected AbstractChart(ChartType chartType) {
        this.chartType = chartType;
    }

    public ChartType getChartType() {
        return chartType;
    }

    public FieldSet getFieldSet() {
        return fieldSet;
    }

    public List<AnalyticalField> searchAllDimensions() {
        return searchByRole("dimension");
    }

    public List<AnalyticalField> searchAllMeasures() {
        return searchByRole("measure");
    }

    /**
     * Keeps the set's order and returns a new list. A field whose role is null just does not
     * match, because the call is role.equals.
     */
    private List<AnalyticalField> searchByRole(String role) {
        List<AnalyticalField> found = new ArrayList<AnalyticalField>();
        for (AnalyticalField field : fieldSet.getFields()) {
            if (role.equals(field.getRole())) {
                found.add(field);
            }
        }
        return found;
    }

    IXmlElement toXml() {
        IXmlElement node = fieldSet.toXml("Chart");
        node.setAttribute("chartType", chartType.toPersistance());
        return node;
    }

    /**
     * Takes the parent model node, not the Chart node, and replaces the whole field set; with no
     * Chart child the set comes back empty.
     */
    void fromXml(IXmlElement modelNode) {
        fieldSet = FieldSet.fromXml(modelNode, "Chart");
    }
}
