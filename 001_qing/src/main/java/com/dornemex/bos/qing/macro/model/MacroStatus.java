package com.dornemex.bos.qing.macro.model;

/**
 * Whether a macro a model uses can still be used.
 */
public enum MacroStatus {
    NORMAL,
    NOT_EXIST
}
