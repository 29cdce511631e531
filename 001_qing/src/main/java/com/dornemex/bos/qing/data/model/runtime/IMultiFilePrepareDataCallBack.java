package com.dornemex.bos.qing.data.model.runtime;

/**
 * Told how the extraction of a model's entities into data files goes, entity by entity.
 */
public interface IMultiFilePrepareDataCallBack {

    void start();

    /**
     * An entity's extraction starts; the returned processor counts its rows.
     */
    ProgressProcessor startOneEntity();

    void finishOneEntity();

    void setTotalEntity(int totalEntitySize);
}
