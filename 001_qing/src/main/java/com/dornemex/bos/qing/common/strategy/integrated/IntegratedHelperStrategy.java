package com.dornemex.bos.qing.common.strategy.integrated;

import com.dornemex.bos.qing.util.IntegratedHelper;

import java.util.Date;

/**
 * The program's own IIntegratedHelperStrategy: formats through the user directory's facade.
 */
public class IntegratedHelperStrategy implements IIntegratedHelperStrategy {

    public String getId() {
        return IIntegratedHelperStrategy.class.getName();
    }

    public String formatDateTime(Date date) {
        return IntegratedHelper.formatDateTime(date);
    }
}
