package com.dornemex.bos.qing.data.model.runtime.compare.sqlcondition;

/**
 * Builds "COLUMN IN (?, ?, ...) " with one bind marker per value; the trailing space lets callers
 * append the next keyword directly.
 */
public class InSqlConditionBuilder {

    private final int size;

    public InSqlConditionBuilder(int size) {
        this.size = size;
    }

    public String build(String column) {
        StringBuilder sb = new StringBuilder(column).append(" IN (");
        for (int i = 0; i < size; i++) {
            sb.append(i == 0 ? "?" : ", ?");
        }
        return sb.append(") ").toString();
    }
}
