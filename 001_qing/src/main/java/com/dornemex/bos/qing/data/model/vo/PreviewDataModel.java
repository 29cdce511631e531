package com.dornemex.bos.qing.data.model.vo;

import java.util.ArrayList;
import java.util.List;

/**
 * The first rows of an entity's data as the designer previews them: the column names and the
 * rows, each in the order of the columns.
 */
public class PreviewDataModel {

    private List<String> columns = new ArrayList<String>();
    private List<Object[]> rows = new ArrayList<Object[]>();

    /**
     * The live list.
     */
    public List<String> getColumns() {
        return columns;
    }

    /**
     * The live list.
     */
    public List<Object[]> getRows() {
        return rows;
    }
}
