package com.dornemex.bos.qing.common.i18n;

import java.util.Locale;

/**
 * The language a request is served in.
 */
public class LanManager {

    private final Locale locale;

    public LanManager(Locale locale) {
        this.locale = locale;
    }

    public Locale getLocale() {
        return locale;
    }
}
