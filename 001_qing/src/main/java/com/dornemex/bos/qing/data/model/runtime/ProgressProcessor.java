package com.dornemex.bos.qing.data.model.runtime;

/**
 * Counts the rows of one entity as they are extracted and tells a listener; a limit (-1 for none)
 * caps how many rows are taken.
 */
public class ProgressProcessor {

    /**
     * Told the rows dealt with so far and the total (-1 while it is unknown).
     */
    public interface IDealtRowsChangedLisenter {
        void fireDataChanged(long dealRows, long totalRows);
    }

    private final long limit;
    private long totalRows = -1;
    private long dealtRows;
    private IDealtRowsChangedLisenter dealtRowsChangedLisenter;

    public ProgressProcessor(long limit) {
        this.limit = limit;
    }

    public void setDealtRowsChangedLisenter(IDealtRowsChangedLisenter dealtRowsChangedLisenter) {
        this.dealtRowsChangedLisenter = dealtRowsChangedLisenter;
    }

    public void setTotalRows(long totalRows) {
        this.totalRows = totalRows;
        fire();
    }

    /**
     * Counts one more row; false when the limit is reached and the row is not to be taken.
     */
    public boolean dealtOneRow() {
        if (limit >= 0 && dealtRows >= limit) {
            return false;
        }
        dealtRows++;
        fire();
        return true;
    }

    /**
     * The entity is done: what was dealt with becomes the total.
     */
    public void dealtAllRows() {
        totalRows = dealtRows;
        fire();
    }

    private void fire() {
        if (dealtRowsChangedLisenter != null) {
            dealtRowsChangedLisenter.fireDataChanged(dealtRows, totalRows);
        }
    }
}
