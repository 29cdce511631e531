package com.dornemex.bos.qing.common.strategy.integrated;

import com.dornemex.bos.qing.common.strategy.ICustomStrategy;

import java.util.Date;

/**
 * The host's formatting of dates for the current user.
 */
public interface IIntegratedHelperStrategy extends ICustomStrategy {

    String formatDateTime(Date date);
}
