/*
 * Imports a zipped map package into the map library as the current user, inside one begin/end
 * transaction block. The whole zip is first read into memory, keyed by entry path. A first pass
 * over the group entries maps each exported group id to a local group, found by name and name
 * space or newly inserted. A second pass over each map folder's map.xml saves the map, drops its
 * old content, uploads each content file present and saves the new content row. Maps find their
 * group through the id map that the first pass fills, so the passes must run in this order.
 */
package com.dornemex.bos.qing.map.imexport;

import com.dornemex.bos.qing.common.context.QingContext;
import com.dornemex.bos.qing.common.dao.IDBExcuter;
import com.dornemex.bos.qing.common.dao.ITransactionManagement;
import com.dornemex.bos.qing.common.exception.AbstractQingIntegratedException;
import com.dornemex.bos.qing.common.namespace.NameSpace;
import com.dornemex.bos.qing.common.xml.XmlParsingException;
import com.dornemex.bos.qing.common.xml.XmlUtil;
import com.dornemex.bos.qing.filesystem.manager.CopyWriteCall;
import com.dornemex.bos.qing.filesystem.manager.FileFactory;
import com.dornemex.bos.qing.filesystem.manager.api.IQingFile;
import com.dornemex.bos.qing.filesystem.manager.model.QingTempFileType;
import com.dornemex.bos.qing.map.dao.MapDesignerDao;
import com.dornemex.bos.qing.map.dao.MapManageDao;
import com.dornemex.bos.qing.map.domain.MapDesignerDomain;
import com.dornemex.bos.qing.map.exception.MapException;
import com.dornemex.bos.qing.map.imexport.exception.ImExportException;
import com.dornemex.bos.qing.map.imexport.model.ExportMapGroupModel;
import com.dornemex.bos.qing.map.imexport.model.ExportMapModel;
import com.dornemex.bos.qing.map.model.MapGroupVO;
import com.dornemex.bos.qing.map.model.MapModelContent;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Imports a map package: a zip of groups ("groups/&lt;id&gt;.xml", each an ExportMapGroupModel) and
 * maps, each in its folder "maps/&lt;mapFloderUuid&gt;/" with "map.xml" (an ExportMapModel) and its
 * files "model.xml", "map.svg", "config.xml", "thumbnail.png" and "image" (each optional).
 */
public class MapImExportDomain {

    /**
     * The order is fixed because the import reads the uploaded names back by index: 0 to 4 are the
     * image, model, SVG, config and thumbnail. Reordering this array would swap the stored file
     * kinds.
     */
    private static final String[] CONTENT_FILES = { "image", "model.xml", "map.svg", "config.xml", "thumbnail.png" };

    private QingContext qingContext;

    private ITransactionManagement tx;

    private IDBExcuter dbExcuter;

    public void setQingContext(QingContext qingContext) {
        this.qingContext = qingContext;
    }

    public void setTx(ITransactionManagement tx) {
        this.tx = tx;
    }

    public void setDbExcuter(IDBExcuter dbExcuter) {
        this.dbExcuter = dbExcuter;
    }

    /**
     * Imports the package as the current user, keeping the maps' ids: a map already stored under
     * an id is replaced with its files; groups are found by name or created.
     */
    public void doImportForPreset(IQingFile zipFile) throws IOException, ImExportException, MapException,
            AbstractQingIntegratedException, XmlParsingException, SQLException {
        // Reading every entry before the transaction begins means an unreadable zip fails before
        // any row is written; all entry bytes stay in memory for the whole import.
        Map<String, byte[]> entries = readEntries(zipFile);
        MapManageDao mapManageDao = new MapManageDao();
        mapManageDao.setDbExcuter(dbExcuter);
        MapDesignerDomain designerDomain = new MapDesignerDomain();
        designerDomain.setQingContext(qingContext);
        designerDomain.setDbExcuter(dbExcuter);
        designerDomain.setTx(tx);
        MapDesignerDao designerDao = new MapDesignerDao();
        designerDao.setDbExcuter(dbExcuter);
        String userId = qingContext.getUserId();
        // Each catch below marks the transaction for rollback before rethrowing, and the finally
        // ends it in every case. A failure in a later map is therefore reported together with the
        // groups and maps already saved in this call.
        tx.beginRequired();
        try {
            // Maps a group id as written in the package to the id of this user's matching group;
            // only the group pass adds entries.
            Map<String, String> groupIds = new HashMap<String, String>();
            for (Map.Entry<String, byte[]> entry : entries.entrySet()) {
                if (entry.getKey().startsWith("groups/")) {
                    ExportMapGroupModel group = new ExportMapGroupModel();
                    group.fromXml(XmlUtil.loadRootElement(new ByteArrayInputStream(entry.getValue())));
                    // If two group files carry the same exported id, the one visited later wins;
                    // HashMap iteration has no fixed order, so which one that is cannot be
                    // predicted.
                    groupIds.put(group.getId(), findOrCreateGroup(mapManageDao, userId, group.getName(), group.getNameSpace()));
                }
            }
            for (Map.Entry<String, byte[]> entry : entries.entrySet()) {
                if (entry.getKey().startsWith("maps/") && entry.getKey().endsWith("/map.xml")) {
                    // The trailing slash is kept: for "maps/abc/map.xml" the folder is
                    // "maps/abc/", so folder + "model.xml" gives the sibling entry
                    // "maps/abc/model.xml".
                    String folder = entry.getKey().substring(0, entry.getKey().length() - "map.xml".length());
                    ExportMapModel map = new ExportMapModel();
                    map.fromXml(XmlUtil.loadRootElement(new ByteArrayInputStream(entry.getValue())));
                    // The exported name space is turned into its code before both the group
                    // fallback lookup and the save.
                    String nameSpaceCode = NameSpace.getNameSpace(map.getNameSpace()).getCode();
                    map.setNameSpace(nameSpaceCode);
                    String groupId = groupIds.get(map.getMapGroupId());
                    // If the map's group id was not among the package's groups, the map falls back
                    // to a group found or created by the map's own group name.
                    map.setMapGroupId(groupId != null ? groupId
                            : findOrCreateGroup(mapManageDao, userId, map.getMapGroupName(), nameSpaceCode));
                    // One timestamp serves the map row and both content dates, so all three are
                    // equal for an imported map.
                    Date now = new Date();
                    mapManageDao.saveMap(map, userId, now);
                    // Old content is deleted after the map is saved and before the new files are
                    // added, so a map whose id is already stored gets only this package's files.
                    designerDomain.deleteMapContent(map.getMapId());
                    List<String> fileNames = new ArrayList<String>(CONTENT_FILES.length);
                    for (String contentFile : CONTENT_FILES) {
                        byte[] content = entries.get(folder + contentFile);
                        // A missing file leaves null at its index, so positions still line up with
                        // CONTENT_FILES. A file that is present is written to a temporary upload,
                        // and the name the designer returns is the one stored.
                        fileNames.add(content == null ? null : designerDomain.importMapFile(toUpload(content)));
                    }
                    MapModelContent mapContent = new MapModelContent();
                    mapContent.setMapId(map.getMapId());
                    mapContent.setImageFileName(fileNames.get(0));
                    mapContent.setMapModelFileName(fileNames.get(1));
                    mapContent.setMapSvgFileName(fileNames.get(2));
                    mapContent.setMapConfigFileName(fileNames.get(3));
                    mapContent.setMapThumbnailFileName(fileNames.get(4));
                    mapContent.setCreateDate(now);
                    mapContent.setModifyDate(now);
                    designerDao.saveMapContent(mapContent);
                }
            }
        } catch (IOException e) {
            tx.markRollback();
            throw e;
        } catch (XmlParsingException e) {
            tx.markRollback();
            throw e;
        } catch (SQLException e) {
            tx.markRollback();
            throw e;
        } catch (AbstractQingIntegratedException e) {
            tx.markRollback();
            throw e;
        } catch (MapException e) {
            tx.markRollback();
            throw e;
        } catch (RuntimeException e) {
            tx.markRollback();
            throw new ImExportException(e);
        } finally {
            tx.end();
        }
    }

    /**
     * Groups are matched per user by name and name-space code. On a miss, a group is inserted with
     * a new UUID from the executor, and that id is returned.
     */
    private String findOrCreateGroup(MapManageDao dao, String userId, String groupName, String nameSpace)
            throws AbstractQingIntegratedException, SQLException {
        String nameSpaceCode = NameSpace.getNameSpace(nameSpace).getCode();
        MapGroupVO group = dao.loadMapGroupByName(userId, groupName, nameSpaceCode);
        if (group == null) {
            group = new MapGroupVO();
            group.setMapGroupId(dbExcuter.genUUID());
            group.setMapGroupName(groupName);
            group.setNameSpace(nameSpaceCode);
            dao.insertMapGroup(group, userId);
        }
        return group.getMapGroupId();
    }

    /**
     * Collects each non-directory entry under its full path; a later entry with the same path
     * overwrites the earlier one. The finally closes the zip stream even if a copy fails.
     */
    private static Map<String, byte[]> readEntries(IQingFile zipFile) throws IOException {
        Map<String, byte[]> entries = new HashMap<String, byte[]>();
        ZipInputStream zis = new ZipInputStream(zipFile.getInputStream());
        try {
            for (ZipEntry entry = zis.getNextEntry(); entry != null; entry = zis.getNextEntry()) {
                if (!entry.isDirectory()) {
                    ByteArrayOutputStream content = new ByteArrayOutputStream();
                    new CopyWriteCall(zis, false).call(content);
                    entries.put(entry.getName(), content.toByteArray());
                }
            }
        } finally {
            zis.close();
        }
        return entries;
    }

    /**
     * Writes the bytes to a new temporary file of upload type and returns that file's name, which
     * importMapFile takes as its argument.
     */
    private static String toUpload(byte[] content) throws IOException {
        IQingFile upload = FileFactory.newTempFile(QingTempFileType.UPLOAD);
        InputStream in = new ByteArrayInputStream(content);
        upload.write(new CopyWriteCall(in, true), true);
        return upload.getName();
    }
}
