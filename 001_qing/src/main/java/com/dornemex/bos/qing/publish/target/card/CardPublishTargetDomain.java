/*
 * Resolves the display paths of card publishes. A path is a T_QING_PUBLISH_GROUP id, and its
 * display name is that group's FNAME. getPubInformationById looks up each publish in turn and sets
 * its path text in place. An SQLException is rethrown as IllegalStateException.
 */
package com.dornemex.bos.qing.publish.target.card;

import com.dornemex.bos.qing.common.dao.IDBExcuter;
import com.dornemex.bos.qing.common.dao.ResultHandler;
import com.dornemex.bos.qing.common.exception.AbstractQingIntegratedException;
import com.dornemex.bos.qing.publish.model.PublishVO;
import com.dornemex.bos.qing.publish.target.AbstractPublishTargetDomain;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;

/**
 * Publishes as cards (target type 5). A publish's path is its T_QING_PUBLISH_GROUP group.
 */
public class CardPublishTargetDomain extends AbstractPublishTargetDomain {

    private final IDBExcuter dbExcuter;

    public CardPublishTargetDomain(IDBExcuter dbExcuter) {
        this.dbExcuter = dbExcuter;
    }

    /**
     * The group's name; null when the group is unknown.
     */
    @Override
    public String loadPathNameByPath(String path, String publishId) throws AbstractQingIntegratedException {
        try {
            return dbExcuter.query("SELECT FNAME FROM T_QING_PUBLISH_GROUP WHERE FID = ?", new Object[] { path },
                    new ResultHandler<String>() {
                        public String handle(ResultSet rs) throws SQLException {
                            // Only the first row is read. An unknown id gives null path text, and
                            // so does a null id, because "FID = ?" matches no row when bound to
                            // null.
                            return rs.next() ? rs.getString("FNAME") : null;
                        }
                    });
        } catch (SQLException e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    public List<PublishVO> getPubInformationById(List<PublishVO> publishVOs) throws AbstractQingIntegratedException {
        for (PublishVO publishVO : publishVOs) {
            // There is one query per publish; the same list is returned after its entries are
            // updated.
            publishVO.setPathText(loadPathNameByPath(publishVO.getPath(), publishVO.getId()));
        }
        return publishVOs;
    }
}
