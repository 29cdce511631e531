package com.dornemex.bos.qing.data.model.vo;

import com.dornemex.bos.qing.data.model.designtime.Property;

import java.util.ArrayList;
import java.util.List;

/**
 * An entity of a source as the designer offers it for a model: its name in the source, the name
 * shown and its properties.
 */
public class DesigntimeDataObject {

    private String name;
    private String alias;
    private List<Property> properties = new ArrayList<Property>();

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAlias() {
        return alias;
    }

    public void setAlias(String alias) {
        this.alias = alias;
    }

    /**
     * The live list.
     */
    public List<Property> getProperties() {
        return properties;
    }
}
