/*
 * Routes every light-app call to one of two shared environments, chosen again on each call from
 * the current thread's QingContext and a system property. The public methods add nothing of their
 * own and pass their arguments straight to the chosen environment.
 */
package com.dornemex.bos.qing.publish.target.lapp.util;

import com.dornemex.bos.qing.common.context.QingContext;
import com.dornemex.bos.qing.publish.target.lapp.env.AbstractLappEnv;
import com.dornemex.bos.qing.publish.target.lapp.env.LappApiEnum;
import com.dornemex.bos.qing.publish.target.lapp.env.LappCloudEnv;
import com.dornemex.bos.qing.publish.target.lapp.env.LappPrivateEnv;

import java.io.InputStream;
import java.util.Arrays;
import java.util.Map;

/**
 * Calls to the light-app server through the environment in force: in process through the host's
 * private light app for the accounts that qing.lightapp.private.accountids lists (comma-separated),
 * otherwise over HTTP.
 */
public class LappHelper {

    /**
     * Both environments are static singletons, shared by every caller in the JVM.
     */
    private static final AbstractLappEnv LAPP_CLOUD_ENV = new LappCloudEnv();

    private static final AbstractLappEnv LAPP_PRIVATE_ENV = new LappPrivateEnv();

    private static AbstractLappEnv getLappEnv() {
        QingContext qingContext = QingContext.getCurrent();
        // The property is read on each call, so a change to it takes effect on the next call
        // without a restart.
        String privateAccountIds = System.getProperty(AbstractLappEnv.QING_LIGHTAPP_PRIVATE_ACCOUNTIDS);
        // The call is private only when a current context, its tenant id and the property all
        // exist, and the tenant id equals one comma-separated entry exactly. Entries are not
        // trimmed: for the property "t1, t2", tenant "t2" does not match, because the entry is "
        // t2".
        boolean isPrivate = qingContext != null && qingContext.getTenantId() != null && privateAccountIds != null
                && Arrays.asList(privateAccountIds.split(",")).contains(qingContext.getTenantId());
        return isPrivate ? LAPP_PRIVATE_ENV : LAPP_CLOUD_ENV;
    }

    public static String post(LappApiEnum lappApi, Map<String, String> headerParam, String bodyJson,
            Map<String, String> paramMap) {
        return getLappEnv().post(lappApi, headerParam, bodyJson, paramMap);
    }

    public static String postByForm(LappApiEnum lappApi, Map<String, String> headerParam,
            Map<String, String> bodyJson, Map<String, String> paramMap) {
        return getLappEnv().postByForm(lappApi, headerParam, bodyJson, paramMap);
    }

    public static String postFile(LappApiEnum lappApi, Map<String, String> headerParam, InputStream inputStream,
            String fileName) {
        return getLappEnv().postFile(lappApi, headerParam, inputStream, fileName);
    }

    public static String getLappAnalysisParentId() {
        return getLappEnv().getLappAnalysisParentId();
    }

    public static String getDownloadThumbnailUrl(String thumbnail) {
        return getLappEnv().getDownloadThumbnailUrl(thumbnail);
    }

    public static boolean isConnAvailable() {
        return getLappEnv().isConnAvailable();
    }
}
