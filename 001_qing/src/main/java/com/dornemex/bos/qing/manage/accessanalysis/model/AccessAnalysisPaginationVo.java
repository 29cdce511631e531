/*
 * Plain holder of one page's counts and rows, with no checks or derived values.
 */
package com.dornemex.bos.qing.manage.accessanalysis.model;

import java.util.List;

/**
 * One page of an access-analysis view.
 */
public class AccessAnalysisPaginationVo {

    /**
     * The counts are boxed Integers, so each is null until set rather than zero.
     */
    private Integer totalRow;

    private Integer pageSize;

    private Integer currentPage;

    /**
     * Rows of any element type; nothing here ties their number to the page size.
     */
    private List<?> data;

    public Integer getTotalRow() {
        return totalRow;
    }

    public void setTotalRow(Integer totalRow) {
        this.totalRow = totalRow;
    }

    public Integer getPageSize() {
        return pageSize;
    }

    public void setPageSize(Integer pageSize) {
        this.pageSize = pageSize;
    }

    public Integer getCurrentPage() {
        return currentPage;
    }

    public void setCurrentPage(Integer currentPage) {
        this.currentPage = currentPage;
    }

    public List<?> getData() {
        return data;
    }

    public void setData(List<?> data) {
        this.data = data;
    }
}
