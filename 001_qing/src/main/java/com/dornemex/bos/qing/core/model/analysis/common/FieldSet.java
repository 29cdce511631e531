package com.dornemex.bos.qing.core.model.analysis.common;

import com.dornemex.bos.qing.common.xml.IXmlElement;
import com.dornemex.bos.qing.common.xml.XmlUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * An ordered set of fields in one place of a model (a column, a row, the marks), kept as an
 * element of Field children.
 */
public class FieldSet {

    private List<AnalyticalField> fields = new ArrayList<AnalyticalField>();

    public List<AnalyticalField> getFields() {
        return fields;
    }

    public IXmlElement toXml(String nodeName) {
        IXmlElement node = XmlUtil.createNode(nodeName);
        for (AnalyticalField field : fields) {
            node.addChild(field.toXml());
        }
        return node;
    }

    /**
     * The fields of the named child of the parent; empty when there is no such child.
     */
    public static FieldSet fromXml(IXmlElement parent, String nodeName) {
        FieldSet fieldSet = new FieldSet();
        IXmlElement node = parent.getChild(nodeName);
        if (node != null) {
            for (IXmlElement fieldNode : node.searchChildren("Field")) {
                fieldSet.fields.add(AnalyticalField.fromXml(fieldNode));
            }
        }
        return fieldSet;
    }
}
