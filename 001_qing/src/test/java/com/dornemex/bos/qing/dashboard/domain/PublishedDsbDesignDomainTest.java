/*
 * Tests PublishedDsbDesignDomain over publish pub1 owned by user 1001 and a library image that
 * setup places for that user. Content and reference rows are written through DashboardPublishDao.
 * The domain then loads and saves the model, filling widget source paths from the image library,
 * rewriting references and recording an op log entry that names the publish. The last test follows
 * a widget schema from published reference content into the temporary cache keyed by file key, and
 * back.
 */
package com.dornemex.bos.qing.dashboard.domain;

import static com.dornemex.bos.qing.QingTestServer.clear;
import static com.dornemex.bos.qing.QingTestServer.sql;
import static com.dornemex.bos.qing.imexport.PackageRows.count;
import static com.dornemex.bos.qing.imexport.PackageRows.ref;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import com.dornemex.bos.qing.QingTestServer;
import com.dornemex.bos.qing.common.context.QingContext;
import com.dornemex.bos.qing.common.dao.DBExcuter;
import com.dornemex.bos.qing.common.dao.TransactionManagement;
import com.dornemex.bos.qing.core.model.analysis.ModelBook;
import com.dornemex.bos.qing.dashboard.cache.DashboardModelBookCache;
import com.dornemex.bos.qing.dashboard.model.DashboardModel;
import com.dornemex.bos.qing.dashboard.model.ReferenceMap;
import com.dornemex.bos.qing.imexport.PackageRows;
import com.dornemex.bos.qing.publish.dao.DashboardPublishDao;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * Editing a published dashboard: load and save with its references and op log, and its widget
 * schemas through the temporary store (PublishedDsbDesignDomain).
 */
public class PublishedDsbDesignDomainTest {

    private DBExcuter db;
    private DashboardPublishDao publishDao;
    private PublishedDsbDesignDomain domain;

    @Before
    public void rows() throws Exception {
        QingTestServer.get();
        // The publish, content, reference, image library and op log tables are emptied, so the
        // counts below see only this test's rows.
        clear("T_QING_PUBLISH", "T_QING_PUB_DSB_CONTENT", "T_QING_PUB_DSB_REF", "T_QING_PUB_DSB_REF_U", "T_QING_PUB_DSB_REF_CONT",
                "T_QING_IMGLIB_CATEGORY", "T_QING_IMGLIB_IMG_INFO", "T_QING_OP_LOG");
        sql("INSERT INTO T_QING_PUBLISH (FID, FNAME, FPATH, FTYPE, FCREATORID, FTAGID) VALUES ('pub1', 'Board', 'lightapp', '2', '1001', 'T1')");
        PackageRows.libraryImage("1001", "user");
        db = new DBExcuter(QingTestServer.DB_URL);
        publishDao = new DashboardPublishDao(db);
        // The domain runs as user 1001, and release sets QingContext's current value back to null
        // after each test.
        domain = new PublishedDsbDesignDomain(PackageRows.login("1001"), new TransactionManagement(db), db, null);
    }

    @After
    public void release() {
        QingContext.setCurrent(null);
        db.release();
    }

    @Test
    public void publishedDashboardIsLoadedWithItsReferencesAndSavedWithAnOpLog() throws Exception {
        publishDao.saveDsbModelContent("pub1", new DashboardModel(), null);
        publishDao.saveRefInfo(ref(null, "old", "picture", "logo-file"), "pub1");
        DashboardModel model = domain.loadPublishedDsbModel("pub1");
        // The stored reference names only the file logo-file. Loading resolves it through the
        // image library to the category and name path Logos/logo.png.
        assertEquals("Logos/logo.png", model.pickReferences().get(0).get("widgetSourcePath"));
        // An unknown publish id yields null.
        assertNull(domain.loadPublishedDsbModel("pub9"));

        ReferenceMap byPath = ref(null, "new", "picture", "gone-file");
        byPath.setRefToFullPath("{\"nameSpace\":\"user\",\"groupName\":\"Logos\",\"name\":\"gone.png\"}");
        // The new reference points at a file the library lacks, so on save it is kept by path with
        // FREFTOID as a single space. It replaces the old reference, leaving one row.
        model.fixReferences(Arrays.asList(byPath));
        model.toXml().setAttribute("title", "edited");
        domain.savePublishedDsbModel("pub1", model);
        List<ReferenceMap> refs = publishDao.getRefList("pub1");
        assertEquals(1, refs.size());
        assertEquals(" ", refs.get(0).getRefToId());
        assertEquals("edited", domain.loadPublishedDsbModel("pub1").toXml().getAttribute("title"));
        // Saving writes one op log row whose description contains the publish name.
        assertEquals(1, count(db, "SELECT COUNT(*) FROM T_QING_OP_LOG WHERE FDESC LIKE '%Board%'"));
    }

    @Test
    public void savingAnAppMenuCentreOrCardPublishWritesItsOwnOpLog() throws Exception {
        // Three more publishes with FTYPE 0, 1 and 5 and differing FPATH values. Each save must
        // log a description holding both the publish name and a label specific to that type.
        sql("INSERT INTO T_QING_PUBLISH (FID, FNAME, FPATH, FTYPE, FCREATORID, FTAGID) VALUES ('pub0', 'Menu board', '{}', '0', '1001', 'T1'),"
                + " ('pubA', 'Centre board', 'CR1', '1', '1001', 'T1'), ('pubC', 'Card board', 'PG1', '5', '1001', 'T1')");
        for (String publishId : new String[] { "pub0", "pubA", "pubC" }) {
            publishDao.saveDsbModelContent(publishId, new DashboardModel(), null);
            // Each model is saved back unchanged, because only the op log is checked.
            domain.savePublishedDsbModel(publishId, domain.loadPublishedDsbModel(publishId));
        }
        assertEquals(1, count(db, "SELECT COUNT(*) FROM T_QING_OP_LOG WHERE FDESC LIKE '%Menu board%（应用菜单%'"));
        assertEquals(1, count(db, "SELECT COUNT(*) FROM T_QING_OP_LOG WHERE FDESC LIKE '%Centre board%（数据工作台%'"));
        assertEquals(1, count(db, "SELECT COUNT(*) FROM T_QING_OP_LOG WHERE FDESC LIKE '%Card board%（卡片库%'"));
    }

    @Test
    public void widgetSchemasGoThroughTheTemporaryStore() throws Exception {
        publishDao.saveRefInfo(ref(null, "w1", "subject", "S1"), "pub1");
        publishDao.saveRefContent("pub1", "w1", PackageRows.readBook(PackageRows.book("card")));
        ReferenceMap ref = ref(null, "w1", "subject", "S1");
        ref.setFileKey("fk1");
        ref.put("outerRefKey", "ok1");
        // With a null third argument the schema is read from the published reference content (one
        // page), and nothing is written to the cache under fk1.
        assertEquals(1, domain.loadSchema("pub1", ref, null).getPages().size());
        assertFalse(new DashboardModelBookCache("fk1").exists());
        // A non-null third argument takes another branch. The test only needs it to complete
        // without an exception.
        domain.loadSchema("pub1", ref, "1");

        ReferenceMap copy = ref(null, "w2", "subject", "S1");
        copy.setFileKey("fk2");
        copy.put("outerRefKey", "ok2");
        Map<String, String> params = new HashMap<String, String>();
        params.put("dsbId", "pub1");
        params.put("uid", "w1");
        params.put("fileKey", "fk1");
        params.put("outerRefKey", "ok1");
        // The params name the source reference by dashboard, widget uid, file key and outer key.
        // Copying places its schema in the cache under the copy's key fk2.
        domain.copyOuterRefAndSchemaToCache(copy, params);
        assertEquals(1, new DashboardModelBookCache("fk2").toModelBook().getPages().size());

        ModelBook changed = PackageRows.readBook("<ModelBook><ModelPage/><ModelPage/></ModelBook>".getBytes("UTF-8"));
        domain.saveSchema(copy, changed);
        // After saveSchema, loadSchema for the same reference returns the two-page book instead of
        // the one-page published content.
        assertEquals(2, domain.loadSchema("pub1", copy, null).getPages().size());
        copy.setFileKey("fk3");
        // longerSaveSchema leaves the book in the cache under the reference's current file key,
        // here fk3.
        domain.longerSaveSchema(copy, changed);
        assertEquals(2, new DashboardModelBookCache("fk3").toModelBook().getPages().size());
    }
}
