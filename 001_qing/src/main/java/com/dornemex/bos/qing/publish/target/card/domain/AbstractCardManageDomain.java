/*
 * Base class for managing card publishes, whose paths are groups in T_QING_PUBLISH_GROUP.
 * Subclasses supply user names and a data source creator for each database type. loadPublishId
 * finds a publish by joining T_QING_PUBLISH to its group on FPATH, then matching group name,
 * creator, card name and target type. It throws CardException when no publish matches.
 */
package com.dornemex.bos.qing.publish.target.card.domain;

import com.dornemex.bos.qing.common.context.QingContext;
import com.dornemex.bos.qing.common.dao.IDBExcuter;
import com.dornemex.bos.qing.common.dao.ITransactionManagement;
import com.dornemex.bos.qing.common.dao.ResultHandler;
import com.dornemex.bos.qing.common.exception.AbstractQingIntegratedException;
import com.dornemex.bos.qing.domain.AbstractDomain;
import com.dornemex.bos.qing.publish.domain.AbstractPublishManageDomain;
import com.dornemex.bos.qing.publish.target.card.exception.CardException;
import com.dornemex.bos.qing.schedule.IScheduleEngine;

import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * Base of the management of card publishes (their groups in T_QING_PUBLISH_GROUP); the host
 * supplies user names and the data sources cards run on.
 */
public abstract class AbstractCardManageDomain extends AbstractPublishManageDomain {

    public AbstractCardManageDomain(QingContext qingContext, ITransactionManagement tx, IDBExcuter dbExcuter,
            IScheduleEngine scheduleEngine) {
        super(qingContext, tx, dbExcuter, scheduleEngine);
    }

    protected abstract String getUserName(String userId);

    /**
     * The dbType string picks the creator; this class leaves the mapping from type to creator to
     * its subclasses.
     */
    protected abstract AbstractDomain.IDataSourceCreator getDataSourceCreator(String dbType);

    /**
     * The id of the user's publish of the name, target type and group; CardException when there
     * is none.
     */
    public String loadPublishId(String groupName, String userId, String cardName, int publishTargetType)
            throws AbstractQingIntegratedException, SQLException, CardException {
        // FTYPE is compared as a string, so the target type is bound through String.valueOf; for
        // example, 5 binds as "5". Only the first row is read. If several publishes share the same
        // group name, creator, card name and type, the database decides which one comes first.
        String publishId = dbExcuter.query("SELECT P.FID FROM T_QING_PUBLISH P INNER JOIN T_QING_PUBLISH_GROUP G ON P.FPATH = G.FID"
                + " WHERE G.FNAME = ? AND P.FCREATORID = ? AND P.FNAME = ? AND P.FTYPE = ?",
                new Object[] { groupName, userId, cardName, String.valueOf(publishTargetType) }, new ResultHandler<String>() {
                    public String handle(ResultSet rs) throws SQLException {
                        return rs.next() ? rs.getString("FID") : null;
                    }
                });
        // A null result means no row matched. It becomes a CardException whose message is "no card
        // " + group + "/" + card, for example "no card Sales/Revenue".
        if (publishId == null) {
            throw new CardException("no card " + groupName + "/" + cardName);
        }
        return publishId;
    }
}
