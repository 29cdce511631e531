package com.dornemex.bos.qing.publish.target.lapp.strategy;

import com.dornemex.bos.qing.common.context.QingContext;
import com.dornemex.bos.qing.common.strategy.ICustomStrategy;

import java.util.Map;

/**
 * A light-app server deployed inside the host (private deployment): its calls run in process
 * through the host instead of over the network.
 */
public interface ILappPrivateStrategy extends ICustomStrategy {

    /**
     * The path prefix under which the host serves the private light app's pages and resources.
     */
    String getLappPathPrefix();

    /**
     * The request parameter that carries a call's JSON body.
     */
    String getLappBodyJsonKey();

    /**
     * Runs one light-app call (the Base64 route is in "serviceType") and returns its reply bytes.
     */
    byte[] doLappPrivateInfo(QingContext qingContext, Map<String, String[]> parameterMap);
}
