package com.dornemex.bos.qing.filesystem.manager.model;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Numbers the file types, so a type can be stored as a number: the temp types first, then the
 * kept ones, then the local ones, each in declaration order.
 */
public class FileTypeUtil {

    private static final List<AbstractQingFileType> TYPES = new ArrayList<AbstractQingFileType>();

    static {
        TYPES.addAll(Arrays.asList(QingTempFileType.values()));
        TYPES.addAll(Arrays.asList(QingPersistentFileType.values()));
        TYPES.addAll(Arrays.asList(QingAppLocalTempFileType.values()));
    }

    public static AbstractQingFileType getInstanceByTypeIndex(int typeIndex) {
        return TYPES.get(typeIndex);
    }
}
