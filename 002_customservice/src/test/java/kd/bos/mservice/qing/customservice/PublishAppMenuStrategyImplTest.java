/*
 * Starts a full server on an in-memory H2 database in SQL Server mode, seeds it with three
 * app-menu publishes and one file-resource row for each, then checks the app-menu strategy the
 * server registers. One test expects the file list of user 1001 to name each publish by the
 * display names along its menu path in the menu tree file. The other expects a query narrowed to a
 * menu to match that menu and the menus under it, but not a sibling menu or another cloud.
 */
package kd.bos.mservice.qing.customservice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.dornemex.bos.qing.QingServer;
import com.dornemex.bos.qing.common.context.QingContext;
import com.dornemex.bos.qing.common.dao.DBExcuter;
import com.dornemex.bos.qing.common.dao.ResultHandler;
import com.dornemex.bos.qing.common.strategy.CustomStrategyRegistrar;
import com.dornemex.bos.qing.common.strategy.publishmenu.IPublishMenuStrategy;
import com.dornemex.bos.qing.filesystem.manager.fileresource.model.FileResourceVO;
import com.dornemex.bos.qing.publish.domain.PublishResInfoManagerDomain;

import java.nio.file.Files;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The app-menu plug-in as the start loads it from the class path: the user's file list names the
 * files published to app menus by their menu path in the host's tree (stubs/appmenu.json), and a
 * publish query narrows to a menu.
 */
public class PublishAppMenuStrategyImplTest {

    /**
     * DB_CLOSE_DELAY=-1 keeps the in-memory database alive between connections, so the server and
     * this executor share it for the whole class.
     */
    private static final String DB_URL = "jdbc:h2:mem:qingplugin;DB_CLOSE_DELAY=-1;MODE=MSSQLServer";

    private static QingServer server;
    private static DBExcuter dbExcuter;

    @BeforeClass
    public static void start() throws Exception {
        // The paths are relative to the module folder and are set only when not given from
        // outside, so a build can point at other files.
        if (System.getProperty("qing.appmenu.file") == null) {
            System.setProperty("qing.appmenu.file", "../stubs/appmenu.json");
        }
        if (System.getProperty("qing.users.file") == null) {
            System.setProperty("qing.users.file", "../stubs/users.json");
        }
        server = new QingServer(DB_URL, Files.createTempDirectory("qing-plugin").toFile(), 0);
        dbExcuter = new DBExcuter(DB_URL);
        Timestamp now = new Timestamp(System.currentTimeMillis());
        // FPATH holds each publish's menu position as JSON of level ids: pub_1 reaches a
        // second-level menu, pub_2 a menu, and pub_3 only an app.
        dbExcuter.execute("INSERT INTO T_QING_PUBLISH (FID, FNAME, FPATH, FTYPE, FCREATORID) VALUES"
                + " ('pub_1', 'Monthly sales', '{\"cloudId\":\"c1\",\"appId\":\"a1\",\"appMenuId\":\"m1\",\"appMenuId2\":\"m1-1\"}', '0', '1001'),"
                + " ('pub_2', 'Vouchers', '{\"cloudId\":\"c1\",\"appId\":\"a1\",\"appMenuId\":\"m2\"}', '0', '1001'),"
                + " ('pub_3', 'Orders', '{\"cloudId\":\"c2\",\"appId\":\"a2\"}', '0', '1001')", new Object[0]);
        // One PUBLISHED file-resource row per publish for user 1001; the test reads the file list
        // from these rows, and the three placeholders take the same timestamp.
        dbExcuter.execute("INSERT INTO T_QING_FILE_RESOURCE (FFROMID, FUSERID, FDISPLAYNAME, FFROMTYPE, FCREATEDATE, FFILESIZE) VALUES"
                + " ('pub_1', '1001', 'a', 'PUBLISHED', ?, '1'), ('pub_2', '1001', 'b', 'PUBLISHED', ?, '1'),"
                + " ('pub_3', '1001', 'c', 'PUBLISHED', ?, '1')", new Object[] { now, now, now });
    }

    @AfterClass
    public static void stop() {
        // The executor is released before the server stops.
        dbExcuter.release();
        server.stop();
    }

    @Test
    public void filesPublishedToAppMenusAreNamedByTheirMenuPath() throws Exception {
        // The registrar must return the plug-in class, which shows that the start found and
        // registered it.
        assertTrue(CustomStrategyRegistrar.getStrategy(IPublishMenuStrategy.class) instanceof PublishAppMenuStrategyImpl);
        QingContext context = new QingContext();
        context.setUserId("1001");
        Map<String, String> pathNames = new HashMap<String, String>();
        for (FileResourceVO vo : new PublishResInfoManagerDomain(context, dbExcuter, null).findResourceFileListByUserId()) {
            pathNames.put(vo.getFromId(), vo.getFromPathName());
        }
        // Each name joins the display names of the levels from the cloud down with slashes and
        // stops at the deepest id the path gives, so pub_3 with cloud and app has two parts.
        assertEquals("Finance cloud/General ledger/Reports/Monthly", pathNames.get("pub_1"));
        assertEquals("Finance cloud/General ledger/Vouchers", pathNames.get("pub_2"));
        assertEquals("Supply chain cloud/Sales", pathNames.get("pub_3"));
    }

    @Test
    public void aPublishQueryIsNarrowedToTheMenuAndTheMenusUnderIt() throws Exception {
        List<Object> params = new ArrayList<Object>();
        // appendMenuPath adds the menu condition to the SQL and its values to params, which then
        // serve as the bind values.
        String sql = CustomStrategyRegistrar.getStrategy(IPublishMenuStrategy.class).appendMenuPath(
                "SELECT FID FROM T_QING_PUBLISH WHERE FTYPE = '0'", "{\"cloudId\":\"c1\",\"appId\":\"a1\",\"appMenuId\":\"m1\"}", params);
        // pub_1 sits under m1 and matches; pub_2 in m2 and pub_3 in another cloud do not.
        assertEquals("[pub_1]", dbExcuter.query(sql, params.toArray(), new ResultHandler<List<String>>() {
            public List<String> handle(ResultSet rs) throws SQLException {
                List<String> ids = new ArrayList<String>();
                while (rs.next()) {
                    ids.add(rs.getString("FID"));
                }
                return ids;
            }
        }).toString());
    }
}
