/*
 * Resolves the display paths of analysis-centre publishes. A path id names a
 * T_QING_CENTER_RELATION row, and loadPathNameByPath joins the four folder columns of that row to
 * T_QING_CENTER to build a name. getPubInformationById runs that lookup once per publish and
 * writes the result into each publish. Any SQLException is rethrown as an unchecked
 * IllegalStateException.
 */
package com.dornemex.bos.qing.publish.target.analysiscenter;

import com.dornemex.bos.qing.common.dao.IDBExcuter;
import com.dornemex.bos.qing.common.dao.ResultHandler;
import com.dornemex.bos.qing.common.exception.AbstractQingIntegratedException;
import com.dornemex.bos.qing.publish.model.PublishVO;
import com.dornemex.bos.qing.publish.target.AbstractPublishTargetDomain;
import com.dornemex.bos.qing.util.StringUtils;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;

/**
 * Publishes into the analysis centre (target type 1). A publish's path is a
 * T_QING_CENTER_RELATION row, whose four levels name T_QING_CENTER folders.
 */
public class AnalysisCenterPublishTargetDomain extends AbstractPublishTargetDomain {

    /**
     * The joins are LEFT JOINs, so a relation row whose deeper folder columns are empty still
     * comes back, with null FNAMEn values for those levels.
     */
    private static final String LOAD_PATH_NAME = "SELECT C1.FNAME AS FNAME1, C2.FNAME AS FNAME2, C3.FNAME AS FNAME3, C4.FNAME AS FNAME4"
            + " FROM T_QING_CENTER_RELATION CR LEFT JOIN T_QING_CENTER C1 ON CR.FCENTERID = C1.FID"
            + " LEFT JOIN T_QING_CENTER C2 ON CR.FCENTERID1 = C2.FID LEFT JOIN T_QING_CENTER C3 ON CR.FCENTERID2 = C3.FID"
            + " LEFT JOIN T_QING_CENTER C4 ON CR.FCENTERID3 = C4.FID WHERE CR.FID = ?";

    private final IDBExcuter dbExcuter;

    public AnalysisCenterPublishTargetDomain(IDBExcuter dbExcuter) {
        this.dbExcuter = dbExcuter;
    }

    /**
     * The folder names from the top level down to the deepest one set, joined by "/"; null when
     * the path is unknown.
     */
    @Override
    public String loadPathNameByPath(String path, String publishId) throws AbstractQingIntegratedException {
        try {
            return dbExcuter.query(LOAD_PATH_NAME, new Object[] { path }, new ResultHandler<String>() {
                public String handle(ResultSet rs) throws SQLException {
                    if (!rs.next()) {
                        return null;
                    }
                    StringBuilder name = new StringBuilder();
                    // The loop stops at the first blank level, so levels after a gap are never
                    // shown. For example, levels "A", "B", null, "D" give "A/B". A blank top level
                    // gives "", and an unknown path gives null.
                    for (int level = 1; level <= 4 && StringUtils.isNotBlank(rs.getString("FNAME" + level)); level++) {
                        name.append(level == 1 ? "" : "/").append(rs.getString("FNAME" + level));
                    }
                    return name.toString();
                }
            });
        } catch (SQLException e) {
            // The SQLException is wrapped unchecked because this method's signature declares only
            // AbstractQingIntegratedException.
            throw new IllegalStateException(e);
        }
    }

    @Override
    public List<PublishVO> getPubInformationById(List<PublishVO> publishVOs) throws AbstractQingIntegratedException {
        for (PublishVO publishVO : publishVOs) {
            // This runs one query per publish, and the list passed in is changed in place and then
            // returned.
            publishVO.setPathText(loadPathNameByPath(publishVO.getPath(), publishVO.getId()));
        }
        return publishVOs;
    }
}
