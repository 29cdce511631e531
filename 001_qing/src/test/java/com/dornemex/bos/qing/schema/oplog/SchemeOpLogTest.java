package com.dornemex.bos.qing.schema.oplog;

import static com.dornemex.bos.qing.QingTestServer.clear;
import static org.junit.Assert.assertEquals;

import com.dornemex.bos.qing.QingTestServer;
import com.dornemex.bos.qing.common.context.QingContext;
import com.dornemex.bos.qing.common.dao.DBExcuter;
import com.dornemex.bos.qing.common.dao.ResultHandler;
import com.dornemex.bos.qing.oplog.model.OpLogActionType;
import com.dornemex.bos.qing.oplog.model.OpLogBO;
import com.dornemex.bos.qing.util.OpLogUtil;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

/**
 * The analysis-scheme op-log texts (SchemeOpLog with its scene and parameter templates) as the op
 * log records them for Alice (1001).
 */
public class SchemeOpLogTest {

    @Test
    public void schemeEntriesAreRecordedWithTheirSceneAndFilledTexts() throws Exception {
        QingTestServer.get();
        clear("T_QING_OP_LOG");
        QingContext context = new QingContext();
        context.setUserId("1001");
        QingContext.setCurrent(context);
        try {
            SchemeOpLog square = SchemeOpLog.THEME_SQUARE_SCHEME;
            square.setLogScene(SchemeOpLogScene.THEME_SCHEME);
            square.setParamsDesc(SchemeOpLogParam.PUBLISH_SCHEMA_PARAM);
            OpLogUtil.addLog(new OpLogBO(OpLogActionType.EDIT, square, Arrays.asList("Sales", "View 1", "Finance", "Orders")));
            SchemeOpLog card = SchemeOpLog.CARD_PUBLISH_LOG_DIR;
            card.setLogScene(SchemeOpLogScene.PUBLISH_LOG);
            OpLogUtil.addLog(new OpLogBO(OpLogActionType.EDIT, card, Arrays.asList("Sales", "Cards")));
        } finally {
            QingContext.setCurrent(null);
        }
        DBExcuter dbExcuter = new DBExcuter(QingTestServer.DB_URL);
        try {
            assertEquals(Arrays.asList("1001 分析方案 “Sales”的发布方案“View 1”（轻分析分类“Finance”/业务主题“Orders”/数据斗方）",
                    "1001 发布记录 “Sales”（卡片库：“Cards”）"),
                    dbExcuter.query("SELECT FUSERID, FSCENE, FDESC FROM T_QING_OP_LOG ORDER BY FSCENE", new Object[0],
                    new ResultHandler<List<String>>() {
                        public List<String> handle(ResultSet rs) throws SQLException {
                            List<String> rows = new ArrayList<String>();
                            while (rs.next()) {
                                rows.add(rs.getString(1) + " " + rs.getString(2) + " " + rs.getString(3));
                            }
                            return rows;
                        }
                    }));
        } finally {
            dbExcuter.release();
        }
    }
}
