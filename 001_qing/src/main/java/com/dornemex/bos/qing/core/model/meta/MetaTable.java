package com.dornemex.bos.qing.core.model.meta;

import com.dornemex.bos.qing.core.model.meta.view.MetaTableSubView;

import java.util.List;

/**
 * One table of a model's data description, with the fields it shows and its sub-table views.
 */
public class MetaTable {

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
}
