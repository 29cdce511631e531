package com.dornemex.bos.qing.util.pagination;

/**
 * Corrects a page request: a missing or non-positive page size becomes DEFAULT_PAGE_SIZE, and the
 * page is kept between 1 and the last page that holds rows.
 */
public class PaginationUtil {

    public static final int DEFAULT_PAGE_SIZE = 20;

    public static PaginationRequestData getCorrectRequestData(Integer totalRow, Integer targetPage, Integer pageSize) {
        int total = totalRow == null || totalRow < 0 ? 0 : totalRow;
        int size = pageSize == null || pageSize <= 0 ? DEFAULT_PAGE_SIZE : pageSize;
        int lastPage = Math.max(1, (total + size - 1) / size);
        int page = targetPage == null || targetPage < 1 ? 1 : Math.min(targetPage, lastPage);
        return new PaginationRequestData(total, page, size);
    }
}
