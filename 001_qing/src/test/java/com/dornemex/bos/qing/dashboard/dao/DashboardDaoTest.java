/*
 * Tests DashboardDao against the shared in-memory database. Setup empties the dashboard content
 * and reference tables and leaves one theme row; each test then drives the DAO through save, load,
 * update and delete and checks the rows directly with counting queries. One test covers content
 * split into 32 KB rows and the encrypted flag an import sets. The other covers reference rows
 * kept by target id or by full path.
 */
package com.dornemex.bos.qing.dashboard.dao;

import static com.dornemex.bos.qing.QingTestServer.clear;
import static com.dornemex.bos.qing.QingTestServer.sql;
import static com.dornemex.bos.qing.imexport.PackageRows.count;
import static com.dornemex.bos.qing.imexport.PackageRows.ref;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.dornemex.bos.qing.QingTestServer;
import com.dornemex.bos.qing.common.dao.DBExcuter;
import com.dornemex.bos.qing.dashboard.model.DashboardModel;
import com.dornemex.bos.qing.dashboard.model.ReferenceMap;
import com.dornemex.bos.qing.imexport.PackageRows;

import java.io.ByteArrayInputStream;
import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * Design-time dashboard content in 32 KB rows and the dashboard reference rows (DashboardDao).
 */
public class DashboardDaoTest {

    private DBExcuter db;
    private DashboardDao dao;

    @Before
    public void rows() throws Exception {
        QingTestServer.get();
        // These tables are shared with every other test class on the same server, so they are
        // emptied before each test. Theme T1 starts with FENCRYPTEDSTATUS 0, which the import
        // assertions later flip.
        clear("T_QING_DSB_CONTENT", "T_QING_DSB_REF", "T_QING_DSB_REF_CONTENT", "T_QING_THEME");
        sql("INSERT INTO T_QING_THEME (FID, FUSERID, FNAME, FTYPE, FENCRYPTEDSTATUS) VALUES ('T1', '1001', 'Sales', '1', 0)");
        db = new DBExcuter(QingTestServer.DB_URL);
        dao = new DashboardDao(db);
    }

    @After
    public void release() {
        db.release();
    }

    @Test
    public void contentIsKeptIn32KbRowsAndImportedBytesAsTheyAre() throws Exception {
        char[] text = new char[70000];
        Arrays.fill(text, 'x');
        DashboardModel model = new DashboardModel();
        model.toXml().setAttribute("title", new String(text));
        dao.saveDsbContent("T1", model, null);
        // A 70000-character title plus its XML is more than two 32 KB rows (65536) and less than
        // three, so three content rows are expected.
        assertEquals(3, count(db, "SELECT COUNT(*) FROM T_QING_DSB_CONTENT WHERE FDSBID = 'T1'"));
        assertEquals(70000, dao.loadDashboard("T1").toXml().getAttribute("title").length());

        dao.saveImportDsbContent("T1", new ByteArrayInputStream("<Dashboard title=\"short\"/>".getBytes("UTF-8")));
        assertEquals("short", dao.loadDashboard("T1").toXml().getAttribute("title"));
        // count returns the single selected value. Importing readable XML leaves the flag at 0,
        // and the non-XML bytes 1, 2, 3 set it to 1.
        assertEquals(0, count(db, "SELECT FENCRYPTEDSTATUS FROM T_QING_THEME"));
        dao.saveImportDsbContent("T1", new ByteArrayInputStream(new byte[] { 1, 2, 3 }));
        assertEquals(1, count(db, "SELECT FENCRYPTEDSTATUS FROM T_QING_THEME"));
        dao.deleteDsbContent("T1");
        assertNull(dao.loadDashboard("T1"));
    }

    @Test
    public void referenceRowsKeepTheirTargetByIdOrByPath() throws Exception {
        dao.saveRefInfo(ref(null, "u1", "picture", "img1"), "T1");
        ReferenceMap byPath = ref(null, "u2", "picture", null);
        byPath.setRefToFullPath("{\"nameSpace\":\"common\",\"groupName\":\"Logos\",\"name\":\"a.png\"}");
        dao.saveRefInfo(byPath, "T1");
        dao.saveRefSource(byPath, PackageRows.book("card"), "T1");

        ReferenceMap second = dao.getRefList("T1").get(1);
        // A reference kept by path has no target id, so FREFTOID is stored as a single space, and
        // the widget source path is rebuilt from the full-path JSON.
        assertEquals(" ", second.getRefToId());
        assertEquals("公共/上传的图片/Logos/a.png", second.get("widgetSourcePath"));
        assertEquals(1, dao.getRefTimeOfImage("img1"));
        // Lookup by target id is filtered by the theme owner: 1001 owns T1, so 1002 finds nothing.
        assertEquals(1, dao.loadRefListByRefToId("img1", "pic", "1001").size());
        assertEquals(0, dao.loadRefListByRefToId("img1", "pic", "1002").size());
        assertEquals(1, dao.loadRefListByFullPath(byPath.getRefToFullPath(), "picture").size());
        assertEquals(1, dao.loadRefList("1001").size());
        assertEquals(2, dao.loadExecutionSchemaRef("T1", 2).size());
        assertEquals(1, PackageRows.readBook(dao.loadShemaContent("u2", "T1")).getPages().size());

        ReferenceMap loaded = dao.loadRef("T1", "u1");
        loaded.setRefToId("img2");
        dao.updateRef(loaded);
        // Repointing u1 at img2 leaves no reference to img1.
        assertEquals(0, dao.getRefTimeOfImage("img1"));
        dao.updateRefFullPathByRefId(loaded.get("id"), "path");
        assertEquals(1, dao.loadRefListByFullPathWidthoutUserId("path", "picture").size());
        dao.deleteDsbRef("T1", "u2");
        // Deleting reference u2 also removes the schema content saved for it.
        assertNull(dao.loadShemaContent("u2", "T1"));
        dao.deleteDashboard("T1");
        assertEquals(0, dao.getRefList("T1").size());
    }
}
