/*
 * Tests the map designer against the test server's database and file store, running as user 1001.
 * Before each test the map tables are emptied and one map M1 in group G1 is inserted. The user
 * context is bound to the thread and given to a fresh domain object. One test saves M1 with and
 * without an uploaded background and checks the files each save stores or removes; it then copies
 * and deletes the map. Further tests move an upload into the map store and round-trip the export
 * records through XML.
 */
package com.dornemex.bos.qing.map.domain;

import static com.dornemex.bos.qing.QingTestServer.clear;
import static com.dornemex.bos.qing.QingTestServer.sql;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.dornemex.bos.qing.QingTestServer;
import com.dornemex.bos.qing.common.context.QingContext;
import com.dornemex.bos.qing.common.dao.DBExcuter;
import com.dornemex.bos.qing.common.dao.ResultHandler;
import com.dornemex.bos.qing.common.dao.TransactionManagement;
import com.dornemex.bos.qing.common.xml.XmlUtil;
import com.dornemex.bos.qing.filesystem.manager.FileFactory;
import com.dornemex.bos.qing.filesystem.manager.model.QingPersistentFileType;
import com.dornemex.bos.qing.filesystem.manager.model.QingTempFileType;
import com.dornemex.bos.qing.map.designer.model.DesigntimeMapModel;
import com.dornemex.bos.qing.map.imexport.model.ExportMapGroupModel;
import com.dornemex.bos.qing.map.imexport.model.ExportMapModel;
import com.dornemex.bos.qing.map.model.MapModelContent;
import com.dornemex.bos.qing.map.model.MapType;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Arrays;
import java.util.List;

import javax.imageio.ImageIO;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * The map designer (MapDesignerDomain) on the server's database and file store, as Alice (1001):
 * a map saved with its background image, loaded, copied, deleted and imported; and the records a
 * map package carries.
 */
public class MapDesignerDomainTest {

    /**
     * Each test gets its own executor, created in rows() and released in release().
     */
    private DBExcuter dbExcuter;
    private MapDesignerDomain domain;

    /**
     * Runs before each test, so every test starts from the same single group and map.
     */
    @Before
    public void rows() throws Exception {
        // Makes sure the test server is running before its tables are cleared.
        QingTestServer.get();
        clear("T_QING_MAP", "T_QING_MAP_GROUP", "T_QING_MAP_CONTENT", "T_QING_OP_LOG");
        sql("INSERT INTO T_QING_MAP_GROUP (FID, FNAME, FNAMESPACE, FUSERID) VALUES ('G1', 'China', '0', '1001')");
        sql("INSERT INTO T_QING_MAP (FID, FNAME, FNAMESPACE, FGROUPID, FUSERID) VALUES ('M1', 'Beijing', '0', 'G1', '1001')");
        dbExcuter = new DBExcuter(QingTestServer.DB_URL);
        // The same context is both the thread's current context and the domain's context, so code
        // reading either sees user 1001.
        QingContext context = new QingContext();
        context.setUserId("1001");
        QingContext.setCurrent(context);
        domain = new MapDesignerDomain();
        domain.setQingContext(context);
        domain.setDbExcuter(dbExcuter);
        domain.setTx(new TransactionManagement(dbExcuter));
    }

    /**
     * Clears the thread's context so a later test on this thread does not inherit user 1001.
     */
    @After
    public void release() {
        QingContext.setCurrent(null);
        dbExcuter.release();
    }

    /**
     * Writes the bytes into the temporary upload store under a nanoTime-based name, so two uploads
     * in one test do not collide; the name is what the designer takes.
     */
    private static String upload(byte[] content) throws Exception {
        String name = "up-" + System.nanoTime();
        OutputStream out = FileFactory.newFileOutputStream(QingTempFileType.UPLOAD, name);
        out.write(content);
        out.close();
        return name;
    }

    /**
     * A blank RGB image of the given size, encoded as PNG bytes.
     */
    private static byte[] png(int width, int height) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB), "png", out);
        return out.toByteArray();
    }

    /**
     * A 400×300 map with one three-point area. A null backImage gives a map without a background.
     */
    private static DesigntimeMapModel model(String backImage) {
        DesigntimeMapModel model = new DesigntimeMapModel();
        model.setSize(400, 300);
        model.getAreas().add(new DesigntimeMapModel.Area("a1", "Haidian", "10,10 100,10 100,80"));
        model.fixBackImageIdentity(backImage);
        return model;
    }

    private static boolean stored(String fileName) {
        return FileFactory.newFileVisitor(QingPersistentFileType.MAP, fileName).exists();
    }

    /**
     * The five stored file names of a map content record, in a fixed order.
     */
    private static List<String> files(MapModelContent content) {
        return Arrays.asList(content.getImageFileName(), content.getMapModelFileName(), content.getMapSvgFileName(),
                content.getMapConfigFileName(), content.getMapThumbnailFileName());
    }

    @Test
    public void aMapIsSavedAsItsFilesAndLoadedCopiedAndDeleted() throws Exception {
        byte[] background = png(40, 30);
        // The first save has a background, so all five files must exist.
        domain.saveMap(model(upload(background)), "M1");
        MapModelContent first = domain.loadMapContent("M1");
        for (String file : files(first)) {
            assertTrue(file, stored(file));
        }
        BufferedImage thumbnail = ImageIO.read(FileFactory.newFileVisitor(QingPersistentFileType.MAP,
                first.getMapThumbnailFileName()).getInputStream());
        // The thumbnail keeps the model's 4:3 shape: 400×300 becomes 240×180.
        assertEquals(240, thumbnail.getWidth());
        assertEquals(180, thumbnail.getHeight());
        String svg = new String(FileFactory.getFileContent(QingPersistentFileType.MAP, first.getMapSvgFileName()), "UTF-8");
        // The area's points "10,10 100,10 100,80" become one SVG path: a move to the first point,
        // lines to the others, then a close.
        assertTrue(svg, svg.contains("d=\"M10.0 10.0 L100.0 10.0 L100.0 80.0 Z\""));
        assertEquals("“Beijing”（地图库分类“China”）", dbExcuter.query("SELECT FDESC FROM T_QING_OP_LOG", new Object[0],
                new ResultHandler<String>() {
                    public String handle(ResultSet rs) throws SQLException {
                        return rs.next() ? rs.getString("FDESC") : null;
                    }
                }));

        // Saving again without a background stores no image but keeps the original create date.
        // Every file of the first save is removed.
        domain.saveMap(model(null), "M1");
        MapModelContent second = domain.loadMapContent("M1");
        assertNull(second.getImageFileName());
        assertEquals(first.getCreateDate(), second.getCreateDate());
        for (String file : files(first)) {
            assertFalse(file, stored(file));
        }

        // Saving with a background again lets loadMap hand the background back as an upload whose
        // bytes match the original.
        domain.saveMap(model(upload(background)), "M1");
        DesigntimeMapModel loaded = domain.loadMap("M1");
        assertEquals("Haidian", loaded.getAreas().get(0).getName());
        assertArrayEquals(background, FileFactory.getFileContent(QingTempFileType.UPLOAD, loaded.pickBackImageIdentity()));

        // A copy gets its own files, so deleting M2 removes only its record and files, and M1
        // keeps its own.
        domain.copyMapContent("M1", "M2");
        MapModelContent copy = domain.loadMapContent("M2");
        assertNotEquals(domain.loadMapContent("M1").getMapSvgFileName(), copy.getMapSvgFileName());
        domain.deleteMapContent("M2");
        assertNull(domain.loadMapContent("M2"));
        for (String file : files(copy)) {
            assertFalse(file, stored(file));
        }
        assertNull(domain.loadMap("M2"));
    }

    @Test
    public void anUploadIsMovedIntoTheMapStore() throws Exception {
        // Importing moves the upload into the map store; the upload is gone afterwards.
        String upload = upload(new byte[] { 1, 2, 3 });
        String stored = domain.importMapFile(upload);
        assertArrayEquals(new byte[] { 1, 2, 3 }, FileFactory.getFileContent(QingPersistentFileType.MAP, stored));
        assertFalse(FileFactory.newFileVisitor(QingTempFileType.UPLOAD, upload).exists());
        // A second import of the same upload name finds nothing and returns null.
        assertNull(domain.importMapFile(upload));
    }

    @Test
    public void mapPackageRecordsAreWrittenAndReadBack() throws Exception {
        // Only the map fields that the XML round trip checks are set.
        ExportMapModel map = new ExportMapModel();
        map.setMapName("Beijing");
        map.setMapDescription("Districts");
        map.setNameSpace("0");
        map.setMapType(MapType.custom);
        map.setMapGroupName("China");
        map.setMapGroupNameSpace("1");
        ExportMapModel readMap = new ExportMapModel();
        readMap.fromXml(XmlUtil.loadRootElement(new ByteArrayInputStream(XmlUtil.toByteArray(map.toXml()))));
        // The path joins the group and map names, and namespace "0" reads back as "user".
        assertEquals(Arrays.asList("China/Beijing", "Districts", "user", "custom"), Arrays.asList(readMap.getMapPath(),
                readMap.getMapDescription(), readMap.getNameSpace(), readMap.getMapType().name()));
        // The group's id, name and namespace "system" read back unchanged.
        ExportMapGroupModel group = new ExportMapGroupModel();
        group.setId("G1");
        group.setName("China");
        group.setNameSpace("system");
        ExportMapGroupModel readGroup = new ExportMapGroupModel();
        readGroup.fromXml(XmlUtil.loadRootElement(new ByteArrayInputStream(XmlUtil.toByteArray(group.toXml()))));
        assertEquals(Arrays.asList("G1", "China", "system"), Arrays.asList(readGroup.getId(), readGroup.getName(), readGroup.getNameSpace()));
    }
}
