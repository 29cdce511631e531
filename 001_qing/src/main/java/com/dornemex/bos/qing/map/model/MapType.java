package com.dornemex.bos.qing.map.model;

/**
 * The kind of a map: one of real regions (geo) or one drawn in the designer over an image
 * (custom); stored by its name.
 */
public enum MapType {
    geo,
    custom
}
