package com.dornemex.bos.qing.common.session;

/**
 * Text values kept for the current user between calls.
 */
public interface IQingSession {

    String get(String key);

    void set(String key, String value);
}
