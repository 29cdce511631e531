package com.dornemex.bos.qing.core.model.meta.view;

import java.util.List;

/**
 * A sub-table view of a table: the fields it shows.
 */
public class MetaTableSubView {

    private List<String> viewItems;

    public List<String> getViewItems() {
        return viewItems;
    }

    public void setViewItems(List<String> viewItems) {
        this.viewItems = viewItems;
    }
}
