package com.dornemex.bos.qing.filesystem.manager.api;

/**
 * Changes to a stored file on behalf of a user.
 */
public interface IQingFileUpdater {

    boolean exists();

    /**
     * Deletes the file.
     */
    boolean delete();

    /**
     * Deletes the file whoever owns it.
     */
    boolean deleteIgnoreUserId();
}
