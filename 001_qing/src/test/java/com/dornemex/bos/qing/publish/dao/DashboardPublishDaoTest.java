/*
 * Exercises DashboardPublishDao on the shared test database, with one published card, pub_d1,
 * seeded by setup. The first test stores, rewrites and deletes a board's content while counting
 * its content rows. The second saves, looks up, retargets and deletes references and a reference's
 * content. Setup empties the content, reference and publish tables, so the counts depend only on
 * the test itself.
 */
package com.dornemex.bos.qing.publish.dao;

import static com.dornemex.bos.qing.QingTestServer.clear;
import static com.dornemex.bos.qing.QingTestServer.sql;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.dornemex.bos.qing.QingTestServer;
import com.dornemex.bos.qing.common.dao.DBExcuter;
import com.dornemex.bos.qing.common.xml.IXmlElement;
import com.dornemex.bos.qing.common.xml.XmlUtil;
import com.dornemex.bos.qing.core.model.analysis.ModelBook;
import com.dornemex.bos.qing.dashboard.model.DashboardModel;
import com.dornemex.bos.qing.dashboard.model.DashboardModelUtil;
import com.dornemex.bos.qing.dashboard.model.ReferenceMap;
import com.dornemex.bos.qing.util.JsonUtil;

import java.io.ByteArrayInputStream;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * Published-dashboard content and references (DashboardPublishDao) on the server's database.
 */
public class DashboardPublishDaoTest {

    private DBExcuter dbExcuter;
    private DashboardPublishDao dao;

    @Before
    public void rows() throws Exception {
        QingTestServer.get();
        clear("T_QING_PUB_DSB_CONTENT", "T_QING_PUB_DSB_REF", "T_QING_PUB_DSB_REF_CONT", "T_QING_PUBLISH");
        sql("INSERT INTO T_QING_PUBLISH (FID, FNAME, FTYPE, FCREATORID, FTAGID) VALUES ('pub_d1', 'Board', '5', '1001', 'T2')");
        dbExcuter = new DBExcuter(QingTestServer.DB_URL);
        dao = new DashboardPublishDao(dbExcuter);
    }

    @After
    public void release() {
        dbExcuter.release();
    }

    @Test
    public void contentIsStoredInChunksAndReadBackWhole() throws Exception {
        // A 40,000-character title makes the content span two rows, and reading it back must join
        // them into the full title.
        char[] text = new char[40000];
        Arrays.fill(text, 'x');
        IXmlElement node = XmlUtil.createNode("Dashboard");
        node.setAttribute("title", new String(text));
        DashboardModel model = new DashboardModel();
        model.fromXml(node);
        dao.saveDsbModelContent("pub_d1", model, null);
        assertEquals(2, count());
        DashboardModel read = DashboardModelUtil.byteToDashboardModel(dao.loadDsbModelContentStream("pub_d1"));
        assertEquals(40000, read.toXml().getAttribute("title").length());

        // Only the node is changed here, so the test relies on the model writing from the node it
        // was read from. The short content fits in one row, and the update must leave no second
        // row behind.
        node.setAttribute("title", "short");
        dao.updatePublishedDsbContent("pub_d1", model);
        assertEquals(1, count());
        assertEquals("short", DashboardModelUtil.byteToDashboardModel(dao.loadDsbModelContentStream("pub_d1")).toXml().getAttribute("title"));
        dao.deletePublishedByPublishId("pub_d1");
        // After deletion by publish id, the stream load returns null rather than empty content.
        assertNull(dao.loadDsbModelContentStream("pub_d1"));
    }

    @Test
    public void referencesKeepTheirTargetByIdOrByPath() throws Exception {
        // A picture reference keeps its target by id; the subject reference has no id and keeps
        // its target as a JSON full path.
        ReferenceMap picture = ref("u1", "picture", "img1", null);
        dao.saveRefInfo(picture, "pub_d1");
        dao.saveRefInfo(ref("u2", "subject", null, "{\"nameSpace\":\"user\",\"groupName\":\"Sales\",\"name\":\"Orders\"}"), "pub_d1");
        List<ReferenceMap> refs = dao.getRefList("pub_d1");
        assertEquals(2, refs.size());
        // getRefPK must return the row id that saveRefInfo put into the map under "id".
        assertEquals(picture.get("id"), dao.getRefPK("pub_d1", "u1"));
        // img1 is referenced once. The lookup by target also takes a type pattern and a user, and
        // pub_d1's creator is 1001, so user 1002 gets an empty list.
        assertEquals(1, dao.getRefTimeOfImage("img1"));
        assertEquals("pub_d1", dao.loadRefListByRefToId("img1", "pic%", "1001").get(0).get("publishId"));
        assertEquals(0, dao.loadRefListByRefToId("img1", "pic%", "1002").size());
        assertEquals(1, dao.loadRefListByFullPathWidthoutUserId("{\"nameSpace\":\"user\",\"groupName\":\"Sales\",\"name\":\"Orders\"}", "subject").size());

        // The moved map carries uid u1 and the publish id. The update retargets that reference, so
        // the count moves from img1 to img2.
        ReferenceMap moved = ref("u1", "picture", "img2", null);
        moved.put("publishId", "pub_d1");
        dao.updateRef(moved);
        assertEquals(0, dao.getRefTimeOfImage("img1"));
        assertEquals(1, dao.getRefTimeOfImage("img2"));

        // A one-page book is stored as the content of reference u2, and its bytes are read back as
        // XML.
        ModelBook book = JsonUtil.decodeFromString("{\"pages\":[{\"name\":\"card\",\"model\":{\"type\":\"square\"}}]}", ModelBook.class);
        dao.saveRefContent("pub_d1", "u2", book);
        ModelBook read = new ModelBook();
        read.fromXml(XmlUtil.loadRootElement(new ByteArrayInputStream(dao.loadRefContent("pub_d1", "u2"))));
        assertEquals(1, read.getPages().size());
        // After u2 and its content are deleted, loadSchemaRef must still return one entry for
        // pub_d1.
        dao.deleteRefAndContent("pub_d1", "u2");
        assertNull(dao.loadRefContent("pub_d1", "u2"));
        assertEquals(1, dao.loadSchemaRef("pub_d1").size());
    }

    private static ReferenceMap ref(String uid, String type, String refToId, String fullPath) {
        ReferenceMap ref = new ReferenceMap();
        ref.setUid(uid);
        ref.setRefType(type);
        ref.setRefToId(refToId);
        ref.setRefToFullPath(fullPath);
        return ref;
    }

    /**
     * Counts pub_d1's content rows. Null is passed as the parameters because the query has no
     * placeholders.
     */
    private int count() throws Exception {
        return dbExcuter.query("SELECT COUNT(*) FROM T_QING_PUB_DSB_CONTENT WHERE FPUBLISHID = 'pub_d1'", null,
                new com.dornemex.bos.qing.common.dao.ResultHandler<Integer>() {
                    public Integer handle(java.sql.ResultSet rs) throws java.sql.SQLException {
                        rs.next();
                        return rs.getInt(1);
                    }
                });
    }
}
