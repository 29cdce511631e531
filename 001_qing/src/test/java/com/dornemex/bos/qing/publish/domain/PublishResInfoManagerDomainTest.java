/*
 * Checks PublishResInfoManagerDomain for user 1001 on the shared test database. Setup seeds a
 * publish group and three of her publishes: a grouped card, one whose path is a menu JSON, and one
 * whose path is an email config. It also adds their file rows plus another user's, and one email
 * schedule run. The first test lists her files and runs through the domain with a registered menu
 * strategy. The second runs the SQL the domain builds through a local query helper and decodes the
 * joined info with handleConcatInfo.
 */
package com.dornemex.bos.qing.publish.domain;

import static com.dornemex.bos.qing.QingTestServer.clear;
import static com.dornemex.bos.qing.QingTestServer.sql;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.dornemex.bos.qing.QingTestServer;
import com.dornemex.bos.qing.common.context.QingContext;
import com.dornemex.bos.qing.common.dao.DBExcuter;
import com.dornemex.bos.qing.common.dao.IDBExcuter;
import com.dornemex.bos.qing.common.dao.ITransactionManagement;
import com.dornemex.bos.qing.common.dao.ResultHandler;
import com.dornemex.bos.qing.common.strategy.CustomStrategyRegistrar;
import com.dornemex.bos.qing.common.strategy.publishmenu.IPublishMenuStrategy;
import com.dornemex.bos.qing.filesystem.manager.fileresource.model.FileResourceVO;
import com.dornemex.bos.qing.schedule.model.ScheduleExecuteVO;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * The publish part of resource management (PublishResInfoManagerDomain) as Alice (1001): her
 * files and schedule runs, and the SQL it builds run on the server's database.
 */
public class PublishResInfoManagerDomainTest {

    private DBExcuter dbExcuter;
    private PublishResInfoManagerDomain domain;

    @Before
    public void rows() throws Exception {
        QingTestServer.get();
        clear("T_QING_FILE_RESOURCE", "T_QING_PUBLISH", "T_QING_PUBLISH_GROUP", "T_QING_PUB_EMAIL_CONF", "T_QING_SCHEDULE_EXECUTE",
                "T_QING_PUSH_CONFIG_INFO", "T_QING_CENTER", "T_QING_CENTER_RELATION");
        Timestamp now = new Timestamp(System.currentTimeMillis());
        sql("INSERT INTO T_QING_PUBLISH_GROUP (FID, FNAME) VALUES ('PG1', 'Boards')");
        // pub_g's path is group PG1, pub_m's path is a menu JSON with type '0', and pub_e's path
        // is email config EC1 with type '6'. The tests check how each kind of path becomes a
        // display path.
        sql("INSERT INTO T_QING_PUBLISH (FID, FNAME, FPATH, FTYPE, FCREATORID) VALUES ('pub_g', 'Sales board', 'PG1', '5', '1001'),"
                + " ('pub_m', 'Menu card', '{\"appMenuId\":\"m1\"}', '0', '1001'), ('pub_e', 'Weekly-1', 'EC1', '6', '1001')");
        sql("INSERT INTO T_QING_PUB_EMAIL_CONF (FID, FUSERID) VALUES ('EC1', '1001')");
        // pub_x belongs to user 1002 and must be left out of Alice's files, which is why exactly
        // three are expected.
        sql("INSERT INTO T_QING_FILE_RESOURCE (FFROMID, FUSERID, FDISPLAYNAME, FFROMTYPE, FCREATEDATE, FFILESIZE) VALUES"
                + " ('pub_g', '1001', 'g', 'PUBLISHED', ?, '10'), ('pub_m', '1001', 'm', 'PUBLISHED', ?, '20'),"
                + " ('pub_e', '1001', 'e', 'TIMINGPUSH', ?, '30'), ('pub_x', '1002', 'x', 'PUBLISHED', ?, '40')", now, now, now, now);
        // One successful email run stamped now, with source EC1, so a window of a minute either
        // side of now contains it.
        sql("INSERT INTO T_QING_SCHEDULE_EXECUTE (FID, FUSERID, FSCHEDULENAME, FSOURCEID, FSOURCENAME, FEXECUTESTATE, FEXECUTETIME, FMETHODNAME)"
                + " VALUES ('S1', '1001', 'Weekly', 'EC1', 'Weekly', 1, ?, 'emailPublishExecute')", now);
        dbExcuter = new DBExcuter(QingTestServer.DB_URL);
        QingContext context = new QingContext();
        context.setUserId("1001");
        // The domain gets a context for 1001 and null in place of a transaction manager.
        domain = new PublishResInfoManagerDomain(context, dbExcuter, null);
    }

    @After
    public void release() {
        dbExcuter.release();
    }

    @Test
    public void userFilesAreNamedByGroupByMenuStrategyAndAsEmailPushes() throws Exception {
        // Registers, under the interface's class name, a menu strategy that prefixes "Cloud/" to
        // the path of each file of target type '0' and returns the SQL unchanged.
        CustomStrategyRegistrar.register(new IPublishMenuStrategy() {
            public String getId() {
                return IPublishMenuStrategy.class.getName();
            }

            public void buildMenuPath(List<FileResourceVO> voList, String userId, QingContext qingContext, ITransactionManagement tx,
                    IDBExcuter dbExcuter) {
                for (FileResourceVO vo : voList) {
                    if ("0".equals(vo.getFromTargetType())) {
                        vo.setFromPathName("Cloud/" + vo.getFromPath());
                    }
                }
            }

            public String appendMenuPath(String originSql, String path, List<Object> appendParams) {
                return originSql;
            }
        });
        Map<String, FileResourceVO> files = new HashMap<String, FileResourceVO>();
        // Files are keyed by source id so each one can be checked regardless of list order.
        for (FileResourceVO vo : domain.findResourceFileListByUserId()) {
            files.put(vo.getFromId(), vo);
        }
        assertEquals(3, files.size());
        // The grouped card takes its group's name and the menu card takes the strategy's path. The
        // email push gets target type "-1" and is found to have an existing source.
        assertEquals("Boards", files.get("pub_g").getFromPathName());
        assertEquals("Cloud/{\"appMenuId\":\"m1\"}", files.get("pub_m").getFromPathName());
        assertEquals("-1", files.get("pub_e").getFromTargetType());
        assertTrue(files.get("pub_e").isSourceExist());

        Date now = new Date();
        // A two-minute window centred on now.
        List<ScheduleExecuteVO> runs = domain.findScheduleExecuteListByUserId(new Date(now.getTime() - 60000), new Date(now.getTime() + 60000));
        assertEquals(1, runs.size());
        // The email run is also given source target type "-1".
        assertEquals("-1", runs.get(0).getSourceTargetType());
    }

    @Test
    public void builtQueriesRunAndTheirJoinedInfoIsDecoded() throws Exception {
        List<String> sqlList = new ArrayList<String>();
        List<String> searchList = new ArrayList<String>();
        // For search text "G" the domain appends SQL statements and search parameters. The first
        // statement is the published-file query run with its own parameter; the second, the push
        // query, is run with the pattern "%E%".
        domain.buildFileUsageQuerySQL("G", sqlList, searchList);
        FileResourceVO published = query(sqlList.get(0), searchList.get(0)).get(0);
        // handleConcatInfo decodes the FROMPATH value, set as concat info, into the same path name
        // and flags that the domain's file list produced.
        domain.handleConcatInfo(published);
        assertEquals("Boards", published.getFromPathName());
        FileResourceVO push = query(sqlList.get(1), "%E%").get(0);
        domain.handleConcatInfo(push);
        assertEquals("-1", push.getFromTargetType());
        assertTrue(push.isSourceExist());

        List<String> scheduleSql = new ArrayList<String>();
        List<Date> dates = new ArrayList<Date>();
        // The schedule query's second statement is run with the third and fourth collected dates
        // as its two parameters.
        domain.buildScheduleRecordQuerySQL(scheduleSql, dates);
        assertEquals(1, (int) dbExcuter.query(scheduleSql.get(1), new Object[] { dates.get(2), dates.get(3) }, new ResultHandler<Integer>() {
            public Integer handle(ResultSet rs) throws SQLException {
                rs.next();
                // Yields 1 only if the first row's operation is "EMAIL/EC1" and no second row
                // follows.
                return "EMAIL/EC1".equals(rs.getString("SCHEDULEOPERATION")) && !rs.next() ? 1 : 0;
            }
        }));
    }

    /**
     * Maps each row to a file keeping only FFROMTYPE and the raw FROMPATH concat info, the two
     * columns this test decodes.
     */
    private List<FileResourceVO> query(String sql, String search) throws SQLException {
        return dbExcuter.query(sql, new Object[] { search }, new ResultHandler<List<FileResourceVO>>() {
            public List<FileResourceVO> handle(ResultSet rs) throws SQLException {
                List<FileResourceVO> list = new ArrayList<FileResourceVO>();
                while (rs.next()) {
                    FileResourceVO vo = new FileResourceVO();
                    vo.setFromType(rs.getString("FFROMTYPE"));
                    vo.setConcatInfo(rs.getString("FROMPATH"));
                    list.add(vo);
                }
                return list;
            }
        });
    }
}
