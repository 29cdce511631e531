package com.dornemex.bos.qing.publish.target;

import com.dornemex.bos.qing.common.exception.AbstractQingIntegratedException;

/**
 * What one publish target type (app menu, analysis centre, card, light app, email push) knows
 * about the places it publishes to.
 */
public abstract class AbstractPublishTargetDomain {

    /**
     * The display name of a publish's path.
     */
    public abstract String loadPathNameByPath(String path, String publishId) throws AbstractQingIntegratedException;
}
