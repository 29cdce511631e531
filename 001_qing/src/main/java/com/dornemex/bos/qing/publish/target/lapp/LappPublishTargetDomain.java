package com.dornemex.bos.qing.publish.target.lapp;

import com.dornemex.bos.qing.common.exception.AbstractQingIntegratedException;
import com.dornemex.bos.qing.publish.model.PublishVO;
import com.dornemex.bos.qing.publish.target.AbstractPublishTargetDomain;

import java.util.List;

/**
 * Publishes to the light app (target type 2): path "lightapp", or a push config's id for what
 * a robot push published. The light-app server keeps the directories, so no path name is known
 * here; callers that show one ask the server for it.
 */
public class LappPublishTargetDomain extends AbstractPublishTargetDomain {

    @Override
    public String loadPathNameByPath(String path, String publishId) throws AbstractQingIntegratedException {
        return null;
    }

    @Override
    public List<PublishVO> getPubInformationById(List<PublishVO> publishVOs) throws AbstractQingIntegratedException {
        return publishVOs;
    }
}
