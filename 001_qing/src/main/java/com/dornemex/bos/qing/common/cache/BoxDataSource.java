/*
 * Multi-file data source whose box id is a random UUID fixed when it is constructed.
 */
package com.dornemex.bos.qing.common.cache;

import java.util.UUID;

public class BoxDataSource extends MultiFileDataSource {

    private String boxId = UUID.randomUUID().toString();

    @Override
    public String getBoxId() {
        return boxId;
    }
}
