/*
 * Stores a workbench model as XML bytes split across rows of the T_QING_WB_MODEL table, and reads
 * it back. Saving deletes every row for the workbench id, serializes the model to XML bytes and
 * batch-inserts them in chunks of at most 32768 bytes. Each chunk row carries its index, the
 * creation time and the current user from the context. Loading reads the rows in index order,
 * joins the chunks and parses the result into a new model.
 */
package com.dornemex.bos.qing.workbench.dao;

import com.dornemex.bos.qing.common.context.QingContext;
import com.dornemex.bos.qing.common.dao.IDBExcuter;
import com.dornemex.bos.qing.common.dao.ResultHandler;
import com.dornemex.bos.qing.common.exception.AbstractQingException;
import com.dornemex.bos.qing.common.exception.AbstractQingIntegratedException;
import com.dornemex.bos.qing.common.xml.IXmlElement;
import com.dornemex.bos.qing.common.xml.XmlParsingException;
import com.dornemex.bos.qing.common.xml.XmlUtil;
import com.dornemex.bos.qing.util.LogUtil;
import com.dornemex.bos.qing.workbench.model.WorkbenchModel;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class WorkbenchModelDao {

    private static final String T_QING_WB_Model = "T_QING_WB_MODEL";

    private static final String SAVE_WORKBENCH_MODEL = "INSERT INTO T_QING_WB_Model"
            + " (FID, FWORKBENCHID, FCONTENT, FCONTENTIDX, FCREATETIME, FUSERID) VALUES (?,?,?,?,?,?)";

    private static final String LOAD_WORKBENCH_MODEL = "SELECT FCONTENT, FCONTENTIDX FROM T_QING_WB_Model"
            + " WHERE FWORKBENCHID=? ORDER BY FCONTENTIDX ASC";

    private static final String DELETE_WORKBENCH_MODEL = "DELETE FROM " + T_QING_WB_Model + " WHERE FWORKBENCHID = ?";

    private IDBExcuter dbExcuter;

    private QingContext qingContext;

    public WorkbenchModelDao(IDBExcuter dbExcuter, QingContext qingContext) {
        this.dbExcuter = dbExcuter;
        this.qingContext = qingContext;
    }

    public void saveModel(String workbenchId, WorkbenchModel model) throws AbstractQingException, SQLException {

        // Old rows go first because loading selects every row of the workbench, so chunks from an
        // earlier, longer save would otherwise be read back together with the new ones.
        deleteModel(workbenchId);

        byte[] bytes = XmlUtil.toByteArray(model.toXml());
        saveModelContent(workbenchId, bytes);
    }

    public void deleteModel(String workbenchId) throws AbstractQingIntegratedException, SQLException {

        dbExcuter.execute(DELETE_WORKBENCH_MODEL, new Object[] { workbenchId });

    }

    public WorkbenchModel loadModel(String workbenchId) throws XmlParsingException, IOException,
            AbstractQingException, SQLException {

        byte[] bytes = loadModelContent(workbenchId);
        // No rows, or only rows with null content, give an empty array, so the model counts as
        // absent instead of reaching the XML parser.
        if (bytes == null || bytes.length == 0) {
            return null;
        }

        ByteArrayInputStream stream = new ByteArrayInputStream(bytes);
        IXmlElement node = XmlUtil.loadRootElement(stream);

        WorkbenchModel model = new WorkbenchModel();

        model.fromXml(node);

        return model;
    }

    private void saveModelContent(String workbenchId, byte[] content) throws AbstractQingIntegratedException,
            SQLException {
        // An empty array writes no row, so a later loadModel returns null.
        int length = content.length;
        if (length > 0) {
            // content is stored in rows of at most 32768 bytes each
            int count = length % 32768 == 0 ? length / 32768 : length
                    / 32768 + 1;
            int contentSize = 0;
            int offset = 0;

            List<Object[]> params = new ArrayList();
            for (int i = 0; i < count; i++) {
                // Only the last chunk can be shorter than 32768 bytes, and offset advances by the
                // size just taken so each chunk starts where the previous one ended. Example:
                // 70000 bytes gives 70000/32768 = 2 with remainder 4464, so count is 3 and the
                // chunks are 32768, 32768 and 4464 bytes.
                contentSize = Math.min(length - i * 32768, 32768);
                Object[] param = new Object[6];
                param[0] = dbExcuter.genUUID();
                param[1] = workbenchId;
                param[2] = dbExcuter.createSqlParameterBytes(content, offset, contentSize);
                // The chunk index becomes FCONTENTIDX, which loading sorts on to rebuild the
                // original byte order.
                param[3] = i;
                param[4] = new Date();
                param[5] = qingContext.getUserId();
                offset += contentSize;
                params.add(param);
            }

            // All chunks of one model are sent in a single batch call.
            dbExcuter.executeBatch(SAVE_WORKBENCH_MODEL, params);
        }
    }

    private byte[] loadModelContent(final String workbenchId) throws AbstractQingIntegratedException, SQLException {
        return dbExcuter.query(LOAD_WORKBENCH_MODEL, new Object[] { workbenchId },
                new ResultHandler<byte[]>() {
                    public byte[] handle(ResultSet rs) throws SQLException {
                        ByteArrayOutputStream os = new ByteArrayOutputStream();
                        int iCurrentIdx = 0;
                        while (rs.next()) {
                            try {
                                // Rows arrive sorted by index, and a row is appended only when its
                                // index is not below the number of chunks already appended, so a
                                // repeated index is skipped. For indices 0,0,1 the first 0 is
                                // appended (counter 1), the second is skipped (1 <= 0 is false)
                                // and 1 is appended. Rows with null content are skipped and do not
                                // advance the counter.
                                if (iCurrentIdx <= rs.getInt("FCONTENTIDX") && rs.getBytes("FCONTENT") != null) {
                                    os.write(rs.getBytes("FCONTENT"));
                                    iCurrentIdx++;
                                }
                            } catch (IOException e) {
                                LogUtil.error(e.getMessage(), e);
                            }
                        }
                        return os.toByteArray();
                    }
                });
    }

}
