package com.dornemex.bos.qing.publish.target;

import com.dornemex.bos.qing.common.exception.AbstractQingIntegratedException;
import com.dornemex.bos.qing.publish.exception.PublishException;
import com.dornemex.bos.qing.publish.model.PublishVO;

import java.sql.SQLException;
import java.util.List;

/**
 * What one publish target type (app menu, analysis centre, card, light app, email push) knows
 * about the places it publishes to.
 */
public abstract class AbstractPublishTargetDomain {

    /**
     * The display name of a publish's path.
     */
    public abstract String loadPathNameByPath(String path, String publishId) throws AbstractQingIntegratedException;

    /**
     * The publishes given, with what the target knows of each filled in.
     */
    public abstract List<PublishVO> getPubInformationById(List<PublishVO> publishVOs)
            throws AbstractQingIntegratedException, SQLException, PublishException;

    /**
     * The display name of a path, by its id.
     */
    public String loadPathNamePOByPathId(String pathId) throws AbstractQingIntegratedException {
        return loadPathNameByPath(pathId, null);
    }

    /**
     * The id of the user's path of the name given, made when the user has none. This build's
     * targets keep paths that every user shares, so the path is the one given.
     */
    public String loadOrCreatePath(String userId, String path, String pathName) throws AbstractQingIntegratedException {
        return path;
    }
}
