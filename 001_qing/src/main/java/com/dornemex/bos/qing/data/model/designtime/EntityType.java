package com.dornemex.bos.qing.data.model.designtime;

/**
 * How a union entity combines its children: UNION appends their rows; BIZ_UNION appends the rows
 * of business entities that belong together (e.g. a bill and its entries).
 */
public enum EntityType {
    UNION,
    BIZ_UNION
}
