/*
 * Describes how an email subject is named: a fixed name, the name plus a formatted date, or the
 * name plus a serial number with a start value and step size. toXml and fromXml store it as
 * attributes of one XML element.
 */
package com.dornemex.bos.qing.publish.target.email.model;

import com.dornemex.bos.qing.common.xml.IXmlElement;

/**
 * <PRE>
 *     邮件名称的规则，名称+日期或者名称+序列号
 * </PRE>
 */
public class EmailNameRule {

    private String name;

    private NameRuleType type;
    
    private String dateFormat;
    
    private Long serialStartValue;

    private Long serialStepSize;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public NameRuleType getType() {
        return type;
    }

    public void setType(NameRuleType type) {
        this.type = type;
    }

    public String getDateFormat() {
        return dateFormat;
    }

    public void setDateFormat(String dateFormat) {
        this.dateFormat = dateFormat;
    }

    public Long getSerialStartValue() {
        return serialStartValue;
    }

    public void setSerialStartValue(Long serialStartValue) {
        this.serialStartValue = serialStartValue;
    }

    public Long getSerialStepSize() {
        return serialStepSize;
    }

    public void setSerialStepSize(Long serialStepSize) {
        this.serialStepSize = serialStepSize;
    }

    public void toXml(IXmlElement node) {
        // The name and type are always written. The other three attributes are written only when
        // non-null, so fromXml finds them absent.
        node.setAttribute("name", name);
        node.setAttribute("type", type.toPersistance());
        if (dateFormat != null)
            node.setAttribute("dateFormat", dateFormat);
        if (serialStartValue != null)
            node.setAttribute("serialStartValue", Long.toString(serialStartValue));
        if (serialStepSize != null)
            node.setAttribute("serialStepSize", Long.toString(serialStepSize));
    }

    public void fromXml(IXmlElement node) {
        name = node.getAttribute("name");
        String type = node.getAttribute("type");
        // A missing type attribute gives a null type. An unknown value makes valueOf throw
        // IllegalArgumentException.
        this.type = type == null ? null : NameRuleType.fromPersistance(type);
        dateFormat = node.getAttribute("dateFormat");
        
        // When these attributes are absent the current serial values are kept, while name and
        // dateFormat take whatever getAttribute returns. A non-numeric value throws
        // NumberFormatException.
        String serialStartValue = node.getAttribute("serialStartValue");
        if (serialStartValue != null)
            this.serialStartValue = Long.parseLong(serialStartValue);
        String serialStepSize = node.getAttribute("serialStepSize");
        if (serialStepSize != null)
            this.serialStepSize = Long.parseLong(serialStepSize);
    }

    public enum NameRuleType {
        fixed,
        date,
        serialNum;

        /**
         * The stored form is the constant's name, so renaming a constant breaks values that were
         * already saved.
         */
        public String toPersistance() {
            return name();
        }

        public static NameRuleType fromPersistance(String name) {
            return valueOf(name);
        }
    }
}
