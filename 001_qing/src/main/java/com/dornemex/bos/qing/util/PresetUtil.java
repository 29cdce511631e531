package com.dornemex.bos.qing.util;

import com.dornemex.bos.qing.common.framework.server.msgpublish.ServerChannelMessagePublisher;
import com.dornemex.bos.qing.common.session.QingSessionUtil;

import java.util.concurrent.TimeUnit;

/**
 * Tells a user that the preset resources are being imported: a tag in the shared session under
 * the user's id ("Qing.Presetting." + id) while the import runs, and a message on the
 * "presetting" channel of the request's client.
 */
public class PresetUtil {

    public static final String PRESETTING_CHANNEL = "presetting";

    public static final String PRESET_TAG = "Qing.Presetting.";

    private static final long PRESET_TAG_TIMEOUT_MINUTES = 30;

    public static void publishPresettingMsg(String userId) {
        QingSessionUtil.getGlobalQingSessionImpl().set(PRESET_TAG + userId, "true", PRESET_TAG_TIMEOUT_MINUTES, TimeUnit.MINUTES);
        ServerChannelMessagePublisher.publishToCurrentClient(PRESETTING_CHANNEL, "true");
    }

    public static void removePresetTag(String userId) {
        QingSessionUtil.getGlobalQingSessionImpl().remove(PRESET_TAG + userId);
    }
}
