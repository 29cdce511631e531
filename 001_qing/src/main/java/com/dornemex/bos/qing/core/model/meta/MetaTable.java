/*
 * Plain holder for one table of a model's data description.
 */
package com.dornemex.bos.qing.core.model.meta;

import com.dornemex.bos.qing.core.model.meta.view.MetaTableSubView;

import java.util.ArrayList;
import java.util.List;

/**
 * One table of a model's data description: its name and display name, its fields, the fields it
 * shows and its sub-table views.
 */
public class MetaTable {

    private String name;

    private String displayName;

    /**
     * Starts empty and has no setter, so callers fill it through the list the getter returns.
     */
    private List<MetaField> fields = new ArrayList<MetaField>();

    /**
     * Unlike fields, subViews and viewItems stay null until their setters are called, so code that
     * reads them has to allow for null.
     */
    private List<MetaTableSubView> subViews;

    private List<String> viewItems;

    public List<MetaTableSubView> getSubViews() {
        return subViews;
    }

    public void setSubViews(List<MetaTableSubView> subViews) {
        this.subViews = subViews;
    }

    public List<String> getViewItems() {
        return viewItems;
    }

    public void setViewItems(List<String> viewItems) {
        this.viewItems = viewItems;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public List<MetaField> getFields() {
        return fields;
    }
}
