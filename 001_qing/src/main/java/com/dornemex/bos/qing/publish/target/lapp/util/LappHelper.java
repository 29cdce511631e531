package com.dornemex.bos.qing.publish.target.lapp.util;

import com.dornemex.bos.qing.publish.target.lapp.env.AbstractLappEnv;
import com.dornemex.bos.qing.publish.target.lapp.env.LappApiEnum;
import com.dornemex.bos.qing.publish.target.lapp.env.LappCloudEnv;

import java.util.Map;

/**
 * Calls to the light-app server through the environment in force.
 */
public class LappHelper {

    private static final AbstractLappEnv LAPP_ENV = new LappCloudEnv();

    public static String postByForm(LappApiEnum lappApi, Map<String, String> headerParam,
            Map<String, String> bodyJson, Map<String, String> paramMap) {
        return LAPP_ENV.postByForm(lappApi, headerParam, bodyJson, paramMap);
    }
}
