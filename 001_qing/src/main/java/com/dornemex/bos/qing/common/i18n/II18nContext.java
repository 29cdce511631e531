package com.dornemex.bos.qing.common.i18n;

/**
 * The language settings of a request.
 */
public interface II18nContext {

    LanManager getLanManager();
}
