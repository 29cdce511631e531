package com.dornemex.bos.qing.filesystem.manager.model;

/**
 * What a stored file belongs to, as T_QING_FILE_RESOURCE.FFROMTYPE records it.
 */
public enum ResourceFromType {
    THEME,
    THEMESCHEDULE,
    THEMESOURCECONVERT,
    PUBLISHED,
    CARDTHUMBNAIL,
    TIMINGPUSH,
    IMAGELIBRARY;

    /**
     * The stored form, the constant's name.
     */
    public String toPersistance() {
        return name();
    }
}
