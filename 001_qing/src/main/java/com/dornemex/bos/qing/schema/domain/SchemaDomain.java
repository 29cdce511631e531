package com.dornemex.bos.qing.schema.domain;

import com.dornemex.bos.qing.common.dao.IDBExcuter;
import com.dornemex.bos.qing.common.dao.ITransactionManagement;
import com.dornemex.bos.qing.common.dao.ResultHandler;
import com.dornemex.bos.qing.core.model.analysis.common.OutsideReference;
import com.dornemex.bos.qing.schema.model.SchemaAttrVO;
import com.dornemex.bos.qing.util.StringUtils;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * Schemas as the designer uses them.
 */
public class SchemaDomain {

    /**
     * The setter id under which the publisher's default schema is read.
     */
    public static final String PUBLISHER = "SystemUser";

    private IDBExcuter dbExcuter;

    private ITransactionManagement tx;

    public void setDbExcuter(IDBExcuter dbExcuter) {
        this.dbExcuter = dbExcuter;
    }

    public void setTx(ITransactionManagement tx) {
        this.tx = tx;
    }

    /**
     * Names each outside reference kept by full path after the last part of its path, the name
     * of what it refers to.
     */
    public void setOutSideRefName(List<OutsideReference> outsideRefs) {
        for (OutsideReference outsideRef : outsideRefs) {
            String fullPath = outsideRef.getRefToFullPath();
            if (StringUtils.isNotBlank(fullPath)) {
                outsideRef.setRefName(fullPath.substring(fullPath.lastIndexOf('/') + 1));
            }
        }
    }

    /**
     * The schemas of the business object of the source, each marked default when the setter (a
     * user, a role, or the publisher "SystemUser") chose it as default; the publisher's choice
     * made at publishing is the schema's own flag.
     */
    public ArrayList<SchemaAttrVO> loadSchemaAttrs(String bizTag, final String userId, int source) throws SQLException {
        return dbExcuter.query("SELECT S.FID, S.FSOURCE, S.FISDEFAULT, R.FISDEFAULT AS FUSERDEFAULT FROM T_QING_SASCHEMA S"
                + " LEFT JOIN T_QING_SARELATION R ON R.FSCHEMAID = S.FID AND R.FUSERID = ?"
                + " WHERE S.FBIZTAG = ? AND S.FSOURCE = ? ORDER BY S.FSCHEMANAME",
                new Object[] { userId, bizTag, source }, new ResultHandler<ArrayList<SchemaAttrVO>>() {
                    public ArrayList<SchemaAttrVO> handle(ResultSet rs) throws SQLException {
                        ArrayList<SchemaAttrVO> attrs = new ArrayList<SchemaAttrVO>();
                        while (rs.next()) {
                            SchemaAttrVO attr = new SchemaAttrVO();
                            attr.setfId(rs.getString("FID"));
                            attr.setSource(rs.getInt("FSOURCE"));
                            boolean userDefault = rs.getBoolean("FUSERDEFAULT");
                            boolean noChoice = rs.wasNull();
                            attr.setIsDefault(noChoice ? PUBLISHER.equals(userId) && rs.getBoolean("FISDEFAULT") : userDefault);
                            attrs.add(attr);
                        }
                        return attrs;
                    }
                });
    }

    /**
     * The setters (roles among them) who chose a default schema of the business object.
     */
    public List<String> loadAuthorityRoles(String bizTag) throws SQLException {
        return dbExcuter.query("SELECT DISTINCT R.FUSERID FROM T_QING_SARELATION R INNER JOIN T_QING_SASCHEMA S ON S.FID = R.FSCHEMAID"
                + " WHERE S.FBIZTAG = ? AND R.FISDEFAULT = ?", new Object[] { bizTag, Boolean.TRUE },
                new ResultHandler<List<String>>() {
                    public List<String> handle(ResultSet rs) throws SQLException {
                        List<String> setters = new ArrayList<String>();
                        while (rs.next()) {
                            setters.add(rs.getString("FUSERID"));
                        }
                        return setters;
                    }
                });
    }
}
