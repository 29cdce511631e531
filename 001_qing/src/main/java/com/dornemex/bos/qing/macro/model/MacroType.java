package com.dornemex.bos.qing.macro.model;

/**
 * What a macro's content is: a SQL query on a database connection, or a fixed text.
 */
public enum MacroType {
    SQL,
    TEXT
}
