package com.dornemex.bos.qing.util.pagination;

/**
 * A page request after correction against the row count.
 */
public class PaginationRequestData {

    private final int totalRow;
    private final int targetPage;
    private final int pageSize;

    public PaginationRequestData(int totalRow, int targetPage, int pageSize) {
        this.totalRow = totalRow;
        this.targetPage = targetPage;
        this.pageSize = pageSize;
    }

    public Integer getTotalRow() {
        return totalRow;
    }

    public Integer getTargetPage() {
        return targetPage;
    }

    public Integer getPageSize() {
        return pageSize;
    }

    /**
     * The number of rows before the page: (page - 1) * page size.
     */
    public Integer getOffSet() {
        return (targetPage - 1) * pageSize;
    }
}
