/*
 * Test fixtures for the package import and export tests: they write bytes into the FileFactory
 * store, make PNG bytes, add image library rows, set the current QingContext, build and parse a
 * one-page ModelBook, build ReferenceMaps, read query columns and assemble a DashboardObject.
 * dashboard() reaches the store through local() and then store(), so every model and schema file
 * it names already exists when the object is returned. libraryImage() and dashboard() share the
 * file name "logo-file": the image row's FIMAGEFILENAME and the target of picture widget w2 are
 * the same stored file. login() changes state for the whole thread through QingContext.setCurrent,
 * so callers must set it back to null when they finish.
 */
package com.dornemex.bos.qing.imexport;

import static com.dornemex.bos.qing.QingTestServer.sql;

import com.dornemex.bos.qing.common.context.QingContext;
import com.dornemex.bos.qing.common.dao.DBExcuter;
import com.dornemex.bos.qing.common.dao.ResultHandler;
import com.dornemex.bos.qing.common.xml.XmlUtil;
import com.dornemex.bos.qing.core.model.analysis.ModelBook;
import com.dornemex.bos.qing.dashboard.model.ReferenceMap;
import com.dornemex.bos.qing.filesystem.manager.FileFactory;
import com.dornemex.bos.qing.filesystem.manager.model.AbstractQingFileType;
import com.dornemex.bos.qing.filesystem.manager.model.QingAppLocalTempFileType;
import com.dornemex.bos.qing.filesystem.manager.model.QingPersistentFileType;
import com.dornemex.bos.qing.imexport.model.dashboard.DashboardObject;
import com.dornemex.bos.qing.imexport.model.dashboard.DsbRefObject;
import com.dornemex.bos.qing.manage.model.ThemeGroupVO;
import com.dornemex.bos.qing.manage.model.ThemeVO;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

import javax.imageio.ImageIO;

/**
 * What the dashboard, image library and package tests lay down: stored files, images, schemas,
 * references, a user's library image and a dashboard object; and a reader of query columns.
 */
public class PackageRows {

    /**
     * Writes every byte, then closes the stream, and returns the given name unchanged. Because the
     * name comes back, a call can sit inside a setter, as in setDsbModelFileName(local(...)).
     */
    public static String store(AbstractQingFileType type, String name, byte[] content) throws Exception {
        OutputStream out = FileFactory.newFileOutputStream(type, name);
        out.write(content);
        out.close();
        return name;
    }

    /**
     * A new local temporary file, as an export gathers them.
     */
    public static String local(byte[] content) throws Exception {
        // A random UUID name gives each call its own file, so the model file and the schema file
        // in dashboard() never overwrite each other.
        return store(QingAppLocalTempFileType.LOCAL_TEMP, UUID.randomUUID().toString(), content);
    }

    /**
     * The image is never drawn on, so only its size carries meaning; getImageSize in the service
     * test reads back the 3 and 2 passed here.
     */
    public static byte[] png(int width, int height) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB), "png", out);
        return out.toByteArray();
    }

    /**
     * Image i1 "logo.png" (file logo-file) in category c1 "Logos" of the kind, owned by the user.
     */
    public static void libraryImage(String userId, String categoryType) throws Exception {
        // The ids 'c1' and 'i1' are fixed, so the tests clear both image library tables before
        // calling this. The image row points back at this category through FCATEGORYID 'c1'.
        sql("INSERT INTO T_QING_IMGLIB_CATEGORY (FID, FNAME, FUSERID, FCATEGORYTYPE) VALUES ('c1', 'Logos', ?, ?)", userId, categoryType);
        sql("INSERT INTO T_QING_IMGLIB_IMG_INFO (FID, FCATEGORYID, FIMAGENAME, FUSERID, FIMAGEFILENAME, FTHUMBNAILFILENAME)"
                + " VALUES ('i1', 'c1', 'logo.png', ?, 'logo-file', 'logo-thumb')", userId);
        // The stored name matches the row's FIMAGEFILENAME, so the row refers to a file that
        // really exists.
        store(QingPersistentFileType.IMAGE_LIBRARY, "logo-file", png(2, 2));
    }

    /**
     * The context stays current on this thread until someone calls QingContext.setCurrent(null).
     */
    public static QingContext login(String userId) {
        QingContext user = new QingContext();
        user.setUserId(userId);
        QingContext.setCurrent(user);
        return user;
    }

    /**
     * A stored schema of one page with the name, and its outside reference m1 to a map.
     */
    public static byte[] book(String pageName) throws Exception {
        // pageName is placed into the attribute without escaping, so it must contain no quote or
        // markup characters. For "card", readBook of the result gives one page, and that page is
        // named "card".
        return ("<ModelBook version=\"1\"><ModelPage name=\"" + pageName + "\"><Model type=\"chart\"/></ModelPage>"
                + "<Reference uid=\"m1\" refType=\"map\"/></ModelBook>").getBytes("UTF-8");
    }

    public static ModelBook readBook(byte[] content) throws Exception {
        ModelBook book = new ModelBook();
        // The bytes are parsed into an XML root element first; the fresh ModelBook then fills
        // itself from that element.
        book.fromXml(XmlUtil.loadRootElement(new ByteArrayInputStream(content)));
        return book;
    }

    public static ReferenceMap ref(String id, String uid, String refType, String refToId) {
        ReferenceMap ref = new ReferenceMap();
        // The id is stored as a map entry with put, while the other three values go through
        // setters. "r1" later turns into the zip entry schema/r1.schema.
        ref.put("id", id);
        ref.setUid(uid);
        ref.setRefType(refType);
        ref.setRefToId(refToId);
        return ref;
    }

    /**
     * The first column of the rows the query gives, as text.
     */
    public static List<String> column(DBExcuter db, String sql) throws Exception {
        // No query parameters are passed. The handler collects column 1 of each row as a string,
        // so a query with no rows gives an empty list.
        return db.query(sql, null, new ResultHandler<List<String>>() {
            public List<String> handle(ResultSet rs) throws SQLException {
                List<String> values = new ArrayList<String>();
                while (rs.next()) {
                    values.add(rs.getString(1));
                }
                return values;
            }
        });
    }

    public static int count(DBExcuter db, String sql) throws Exception {
        // Only the first row is read. An empty result throws IndexOutOfBoundsException, but a
        // COUNT(*) query always returns one row.
        return Integer.parseInt(column(db, sql).get(0));
    }

    /**
     * Dashboard T1 "Sales" (group G) with widget w1 (a subject schema) and picture widget w2.
     */
    public static DashboardObject dashboard(boolean preset) throws Exception {
        DashboardObject dashboard = new DashboardObject();
        ThemeGroupVO group = new ThemeGroupVO();
        group.setThemeGroupName("G");
        ThemeVO theme = new ThemeVO();
        theme.setThemeID("T1");
        theme.setThemeName("Sales");
        // preset is the only thing that differs between callers; the export test checks that it
        // survives a round trip.
        theme.setPreset(preset);
        dashboard.setThemeGroupVO(group);
        dashboard.setThemeVO(theme);
        // The model file holds title "Sales", which the import and the design service later read
        // back.
        dashboard.setDsbModelFileName(local("<Dashboard title=\"Sales\"/>".getBytes("UTF-8")));
        DsbRefObject schemaRef = new DsbRefObject();
        schemaRef.setReferenceMap(ref("r1", "w1", "subject", "S1"));
        // The schema of w1 is a one-page book named "card".
        schemaRef.setRefSchemaContentFileName(local(book("card")));
        DsbRefObject pictureRef = new DsbRefObject();
        // w2 points at "logo-file", the same name that libraryImage stores.
        pictureRef.setReferenceMap(ref("r2", "w2", "picture", "logo-file"));
        // The refs are copied into an ArrayList so the list can be resized, unlike the fixed-size
        // view that Arrays.asList returns.
        dashboard.setDsbRefObjs(new ArrayList<DsbRefObject>(Arrays.asList(schemaRef, pictureRef)));
        return dashboard;
    }
}
