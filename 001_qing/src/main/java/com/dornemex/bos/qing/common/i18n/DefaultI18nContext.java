package com.dornemex.bos.qing.common.i18n;

import java.util.Locale;

/**
 * The server's own language settings: its default locale.
 */
public class DefaultI18nContext implements II18nContext {

    public LanManager getLanManager() {
        return new LanManager(Locale.getDefault());
    }
}
