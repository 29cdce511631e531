/*
 * Reads the operations denied on one publish. loadPubOperByPubId runs a single query by publish id
 * through the executor given to the constructor, and maps each row to a PublishOperPermissionsPO
 * of publish id, type and denied value. A publish without rows gives an empty list, not null.
 */
package com.dornemex.bos.qing.publish.dao;

import com.dornemex.bos.qing.common.dao.IDBExcuter;
import com.dornemex.bos.qing.common.dao.ResultHandler;
import com.dornemex.bos.qing.common.exception.AbstractQingIntegratedException;
import com.dornemex.bos.qing.publish.model.PublishOperPermissionsPO;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * The operations denied on publishes and pushes, rows of T_QING_PUB_OPER_PERMISSIONS.
 */
public class PublishOperPermissionsDao {

    private IDBExcuter dbExcuter;

    public PublishOperPermissionsDao(IDBExcuter dbExcuter) {
        this.dbExcuter = dbExcuter;
    }

    public List<PublishOperPermissionsPO> loadPubOperByPubId(String publishId) throws AbstractQingIntegratedException, SQLException {
        // The type is kept as text, and FNOOPERAUTHVALUE is read through getInt, so a NULL becomes
        // 0. There is no ORDER BY, so rows come in whatever order the database returns, with one
        // PO per row and duplicates kept.
        return dbExcuter.query("SELECT FPUBLISHID, FTYPE, FNOOPERAUTHVALUE FROM T_QING_PUB_OPER_PERMISSIONS WHERE FPUBLISHID = ?",
                new Object[] { publishId }, new ResultHandler<List<PublishOperPermissionsPO>>() {
                    public List<PublishOperPermissionsPO> handle(ResultSet rs) throws SQLException {
                        List<PublishOperPermissionsPO> list = new ArrayList<PublishOperPermissionsPO>();
                        while (rs.next()) {
                            PublishOperPermissionsPO po = new PublishOperPermissionsPO();
                            po.setPublishId(rs.getString("FPUBLISHID"));
                            po.setType(rs.getString("FTYPE"));
                            po.setNoOperAuthValue(rs.getInt("FNOOPERAUTHVALUE"));
                            list.add(po);
                        }
                        return list;
                    }
                });
    }
}
