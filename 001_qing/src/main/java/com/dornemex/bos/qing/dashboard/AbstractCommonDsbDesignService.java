/*
 * Declares the requests every dashboard design service answers. Each one takes the request
 * parameters as a string map and returns the response body as bytes, leaving parsing and encoding
 * to the subclass.
 */
package com.dornemex.bos.qing.dashboard;

import java.util.Map;

/**
 * Base of the dashboard design services: the calls every dashboard designer answers.
 */
public abstract class AbstractCommonDsbDesignService {

    public abstract byte[] loadModel(Map<String, String> params);

    public abstract byte[] saveModel(Map<String, String> params);

    public abstract byte[] runtimeKeepAlive(Map<String, String> params);

    public abstract byte[] loadAppMenuTree(Map<String, String> params);

    public abstract byte[] loadAppmenuPublish(Map<String, String> params);

    public abstract byte[] loadAppMenuTreeForExtreport(Map<String, String> params);

    public abstract byte[] getImageSize(Map<String, String> params);
}
