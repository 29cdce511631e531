/*
 * Stores and retrieves map designs as files in persistent MAP storage, with one database row
 * (MapModelContent) per map id recording the names of the image, model, SVG, config and thumbnail
 * files. saveMap first writes each file as a new persistent file, then replaces the row inside a
 * transaction, and only afterwards deletes the files the old row named. loadMap reads the row,
 * parses the model file, and copies the stored image into the temp upload area so the designer
 * works on a copy. The DAOs are created lazily from dbExcuter, so qingContext, tx and dbExcuter
 * must be set before use.
 */
package com.dornemex.bos.qing.map.domain;

import com.dornemex.bos.qing.common.context.QingContext;
import com.dornemex.bos.qing.common.dao.IDBExcuter;
import com.dornemex.bos.qing.common.dao.ITransactionManagement;
import com.dornemex.bos.qing.common.exception.AbstractQingIntegratedException;
import com.dornemex.bos.qing.common.xml.IXmlElement;
import com.dornemex.bos.qing.common.xml.XmlUtil;
import com.dornemex.bos.qing.filesystem.manager.CopyWriteCall;
import com.dornemex.bos.qing.filesystem.manager.FileFactory;
import com.dornemex.bos.qing.filesystem.manager.api.IQingFile;
import com.dornemex.bos.qing.filesystem.manager.api.IQingFileUpdater;
import com.dornemex.bos.qing.filesystem.manager.api.IQingFileVisitor;
import com.dornemex.bos.qing.filesystem.manager.model.AbstractQingFileType;
import com.dornemex.bos.qing.filesystem.manager.model.QingPersistentFileType;
import com.dornemex.bos.qing.filesystem.manager.model.QingTempFileType;
import com.dornemex.bos.qing.map.builder.ConfigBuilder;
import com.dornemex.bos.qing.map.builder.MapBuilder;
import com.dornemex.bos.qing.map.builder.ThumbnailBuilder;
import com.dornemex.bos.qing.map.dao.MapDesignerDao;
import com.dornemex.bos.qing.map.dao.MapManageDao;
import com.dornemex.bos.qing.map.designer.exception.PersistentModelParseException;
import com.dornemex.bos.qing.map.designer.model.DesigntimeMapModel;
import com.dornemex.bos.qing.map.exception.MapException;
import com.dornemex.bos.qing.map.model.MapGroupVO;
import com.dornemex.bos.qing.map.model.MapModelContent;
import com.dornemex.bos.qing.map.model.MapVO;
import com.dornemex.bos.qing.map.oplog.MapOpLog;
import com.dornemex.bos.qing.map.oplog.MapOpLogParam;
import com.dornemex.bos.qing.map.oplog.MapOpLogScene;
import com.dornemex.bos.qing.oplog.model.OpLogActionType;
import com.dornemex.bos.qing.oplog.model.OpLogBO;
import com.dornemex.bos.qing.util.OpLogUtil;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.imageio.ImageIO;

public class MapDesignerDomain {
    /**
     * Thumbnail size in pixels passed to ThumbnailBuilder.build; 240 by 180 keeps a 4:3 ratio.
     */
    private static final int THUMBNAIL_WIDTH = 240;
    private static final int THUMBNAIL_HEIGHT = 180;
    /**
     * Format name handed to ImageIO.write, so each thumbnail file holds PNG bytes.
     */
    private static final String THUMBNAIL_TYPE = "png";

    private QingContext qingContext;
    /**
     * Transaction handle used only by saveMap around the replacement of the row.
     */
    private ITransactionManagement tx;
    /**
     * Handed to each DAO when it is first created; changing it later does not reach DAOs already
     * built.
     */
    private IDBExcuter dbExcuter;

    private MapDesignerDao mapDesignerDao;
    private MapManageDao mapManageDao;

    public void setQingContext(QingContext qingContext) {
        this.qingContext = qingContext;
    }

    public void setDbExcuter(IDBExcuter dbExcuter) {
        this.dbExcuter = dbExcuter;
    }

    public void setTx(ITransactionManagement tx) {
        this.tx = tx;
    }

    /**
     * Creates the DAO on first use and reuses it afterwards; getMapManageDao follows the same
     * pattern.
     */
    private MapDesignerDao getMapDesignerDao() {
        if (mapDesignerDao == null) {
            mapDesignerDao = new MapDesignerDao();
            mapDesignerDao.setDbExcuter(dbExcuter);
        }
        return mapDesignerDao;
    }

    private MapManageDao getMapManageDao() {
        if (mapManageDao == null) {
            mapManageDao = new MapManageDao();
            mapManageDao.setDbExcuter(dbExcuter);
        }
        return mapManageDao;
    }

    /**
     * 将用户上传的图片文件保存到永久存储区
     * @param imageFileName
     * @return
     */
    private String saveImage(String imageFileName) throws MapException {
        // Copies from the temp upload area into a newly created persistent MAP file. The temp file
        // is left in place, which createThumbnail relies on when saveMap calls it afterwards with
        // the same temp name.
        IQingFileVisitor fileVisitor = FileFactory.newFileVisitor(QingTempFileType.UPLOAD, imageFileName);
        if (fileVisitor.exists()) {
            IQingFile file = FileFactory.newPersistentFile(qingContext, null, QingPersistentFileType.MAP);
            try {
                InputStream sis = fileVisitor.getInputStream();
                file.write(new CopyWriteCall(sis, false), true);
                return file.getName();
            } catch (IOException e) {
                throw new MapException(e);
            }
        }
        // When no upload exists under that name, this returns null, and saveMap stores that null
        // as the image file name.
        return null;
    }

    /**
     * 将永久文件拷贝到临时文件夹
     * @param imageFileName
     * @return
     * @throws MapException
     */
    public String loadImage(String imageFileName) throws MapException {
        // Reverse of saveImage: each call makes a fresh temp copy, so the designer edits a copy
        // while the persistent image stays as saved.
        IQingFileVisitor fileVisitor = FileFactory.newFileVisitor(QingPersistentFileType.MAP, imageFileName);
        if (fileVisitor.exists()) {
            IQingFile file = FileFactory.newTempFile(QingTempFileType.UPLOAD);
            try {
                InputStream sis = fileVisitor.getInputStream();
                file.write(new CopyWriteCall(sis, false), true);
                return file.getName();
            } catch (IOException e) {
                throw new MapException(e);
            }
        }
        // Returns null when the persistent image is missing; loadMap passes that null on to
        // fixBackImageIdentity.
        return null;
    }

    /**
     * 加载地图模型
     * 如果有对应地图模型的图片，会将其复制到用户临时区。
     * @param mapId
     * @return
     * @throws AbstractQingIntegratedException
     * @throws MapException
     * @throws PersistentModelParseException
     */
    public DesigntimeMapModel loadMap(String mapId) throws AbstractQingIntegratedException, MapException,
            PersistentModelParseException {
        try {
            // Returns null when no row exists for the map id.
            MapModelContent mapModelContent = getMapDesignerDao().loadMapContent(mapId);
            if (mapModelContent == null) {
                return null;
            }

            IQingFileVisitor fileVisitor = FileFactory.newFileVisitor(QingPersistentFileType.MAP,
                    mapModelContent.getMapModelFileName());
            DesigntimeMapModel designtimeMapModel = null;
            if (fileVisitor.exists()) {
                InputStream mapModel = fileVisitor.getInputStream();
                // The model must parse first. The stored image is then copied to temp and its temp
                // name is written into the model, so a later saveMap can find it through
                // pickBackImageIdentity.
                designtimeMapModel = byteToModel(mapModel);

                String tempImageId = loadImage(mapModelContent.getImageFileName());
                designtimeMapModel.fixBackImageIdentity(tempImageId);
            }
            // Still null when the row exists but its model file is gone.
            return designtimeMapModel;
        } catch (AbstractQingIntegratedException e) {
            throw e;
        } catch (IOException e) {
            throw new MapException(e);
        } catch (SQLException e) {
            throw new MapException(e);
        }
    }

    /**
     * 保存地图文件到qing永久文件存储区
     *
     * @param mapFileEle
     * @return
     * @throws MapException
     */
    public String saveFile(IXmlElement mapFileEle) throws MapException {
        // Each call creates a new persistent file with its own name, so a save never overwrites an
        // earlier file.
        IQingFile file = FileFactory.newPersistentFile(qingContext, null, QingPersistentFileType.MAP);
        byte[] mapFile = XmlUtil.toByteArray(mapFileEle);

        try {
            ByteArrayInputStream sis = new ByteArrayInputStream(mapFile);
            file.write(new CopyWriteCall(sis, false), true);
            return file.getName();
        } catch (IOException e) {
            throw new MapException(e);
        }
    }

    /**
     * Writes the SVG that MapBuilder renders from the model, held fully in memory before it is
     * copied to storage.
     */
    public String saveFile(DesigntimeMapModel model) throws MapException {
        IQingFile file = FileFactory.newPersistentFile(qingContext, null, QingPersistentFileType.MAP);
        try {
            ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
            MapBuilder mapBuilder = new MapBuilder();
            mapBuilder.saveBuiltSvg(model, outputStream);
            byte[] mapFile = outputStream.toByteArray();
            ByteArrayInputStream sis = new ByteArrayInputStream(mapFile);
            file.write(new CopyWriteCall(sis, false), true);
            return file.getName();
        } catch (IOException e) {
            throw new MapException(e);
        }
    }

    /**
     * 保存地图，地图管理
     *
     * @param model
     * @param mapId
     * @throws AbstractQingIntegratedException
     * @throws MapException
     */
    public void saveMap(DesigntimeMapModel model, String mapId) throws AbstractQingIntegratedException, MapException {
        // 从模型中构建配置文件
        IXmlElement configElm = ConfigBuilder.build(model);
        // 拿出临时图片id
        String uploadImage = model.pickBackImageIdentity();
        // 保存永久图片
        String imageFileName = saveImage(uploadImage);
        // 保存永久模型文件
        String modelFileName = saveFile(model.toXml());
        // 保存最终生成的Svg文件
        String svgFileName = saveFile(model);
        // 保存配置文件
        String configFileName = saveFile(configElm);
        // 永久化缩略图
        String thumbnailFileName = createThumbnail(model, uploadImage);

        // 保存引用关系
        MapModelContent oldMapModelContent = null;
        // All five files are written before the transaction begins, so the transaction covers only
        // the row swap. beginRequired, markRollback on failure and end in finally must stay
        // paired.
        try {
            tx.beginRequired();
            // 删除原有内容
            oldMapModelContent = getMapDesignerDao().loadMapContent(mapId);
            // A new map gets the current time for both dates. An existing map keeps its original
            // createDate, and only modifyDate moves to now.
            Date createDate = new Date();
            Date modifyDate = new Date();
            if (oldMapModelContent != null) {
                createDate = oldMapModelContent.getCreateDate();
                // 删除数据库引用，对应的文件在事务结束后删除
                getMapDesignerDao().deleteMapContent(mapId);
            }
            // The row is replaced by a delete followed by an insert rather than an update, and the
            // new row carries the new file names.
            MapModelContent mapModelContent = new MapModelContent();
            mapModelContent.setImageFileName(imageFileName);
            mapModelContent.setMapModelFileName(modelFileName);
            mapModelContent.setMapSvgFileName(svgFileName);
            mapModelContent.setMapConfigFileName(configFileName);
            mapModelContent.setMapThumbnailFileName(thumbnailFileName);
            mapModelContent.setMapId(mapId);
            mapModelContent.setCreateDate(createDate);
            mapModelContent.setModifyDate(modifyDate);
            getMapDesignerDao().saveMapContent(mapModelContent);

        } catch (AbstractQingIntegratedException e) {
            tx.markRollback();
            throw e;
        } catch (SQLException e) {
            tx.markRollback();
            throw new MapException(e);
        } finally {
            tx.end();
        }
        // Old files are removed only after the transaction block finishes without an exception, so
        // a failed save leaves the previous row's files in place.
        if (oldMapModelContent != null) {
            deleteContentFiles(oldMapModelContent);
        }

        //记录操作日志 begin
        try {
            // Logging is best effort: any exception here, including a missing map or group record,
            // is swallowed so an already saved map is not reported as a failure.
            MapVO mapVO = getMapManageDao().loadMap(mapId);
            MapGroupVO mapGroupVO = getMapManageDao().loadMapGroupById(mapVO.getMapGroupId());
            List<String> params = new ArrayList<String>(2);
            params.add(mapVO.getMapName());
            params.add(mapGroupVO.getMapGroupName());

            // The scene and parameter description are set on MAP_DIR before each use; params
            // supply the map name and then the group name.
            MapOpLog mapDir = MapOpLog.MAP_DIR;
            mapDir.setLogScene(MapOpLogScene.MAP);
            mapDir.setParamsDesc(MapOpLogParam.SINGLE_PARAM);
            OpLogUtil.addLog(new OpLogBO(OpLogActionType.EDIT,
                    mapDir,
                    params));
        } catch (Exception e) {
            //吃掉异常
        }
        //记录操作日志 end
    }

    /**
     * 生成并保存缩略图
     *
     * @param model
     * @param imageFileName
     * @return
     */
    public String createThumbnail(DesigntimeMapModel model, String imageFileName) throws MapException {
        ThumbnailBuilder thumbnailBuilder = new ThumbnailBuilder();

        // The background is optional: when the temp upload is absent, the thumbnail is built from
        // the model alone.
        IQingFileVisitor fileVisitor = FileFactory.newFileVisitor(QingTempFileType.UPLOAD, imageFileName);
        if (fileVisitor.exists()) {
            try {
                InputStream sis = fileVisitor.getInputStream();
                try {
                    BufferedImage bufImg = ImageIO.read(sis);
                    thumbnailBuilder.setBackImage(bufImg);
                } finally {
                    // Closed in finally so the upload stream is released even if ImageIO.read
                    // throws.
                    sis.close();
                }
            } catch (IOException e) {
                throw new MapException(e);
            }
        }
        thumbnailBuilder.setDesignModel(model);
        // Renders at THUMBNAIL_WIDTH by THUMBNAIL_HEIGHT, that is 240 by 180 pixels.
        BufferedImage bufferedImage = thumbnailBuilder.build(THUMBNAIL_WIDTH, THUMBNAIL_HEIGHT);

        IQingFile file = FileFactory.newPersistentFile(qingContext, null, QingPersistentFileType.MAP);
        try {
            ByteArrayOutputStream bs = new ByteArrayOutputStream();
            // Encoded to PNG in memory, then copied into a new persistent MAP file whose name is
            // returned.
            ImageIO.write(bufferedImage, THUMBNAIL_TYPE, bs);
            InputStream sis = new ByteArrayInputStream(bs.toByteArray());
            file.write(new CopyWriteCall(sis, false), true);
            return file.getName();
        } catch (IOException e) {
            throw new MapException(e);
        }
    }

    /**
     * Turns SQLException into MapException and passes integrated exceptions through unchanged.
     */
    public MapModelContent loadMapContent(String mapId) throws AbstractQingIntegratedException, MapException {
        try {
            return getMapDesignerDao().loadMapContent(mapId);
        } catch (AbstractQingIntegratedException e) {
            throw e;
        } catch (SQLException e) {
            throw new MapException(e);
        }
    }

    /**
     * 删除地图，但是不删除字典
     * @param mapId
     * @throws AbstractQingIntegratedException
     * @throws MapException
     */
    public void deleteMapContent(String mapId) throws AbstractQingIntegratedException, MapException {
        try {
            MapModelContent mapModelContent = getMapDesignerDao().loadMapContent(mapId);
            if (mapModelContent != null) {
                // The row is deleted before the files, so a database failure leaves every file in
                // place.
                getMapDesignerDao().deleteMapContent(mapId);
                deleteContentFiles(mapModelContent);
            }
        } catch (AbstractQingIntegratedException e) {
            throw e;
        } catch (SQLException e) {
            throw new MapException(e);
        }
    }

    /**
     * Any failure while loading or reading the XML, not only a parse error, is reported as
     * PersistentModelParseException.
     */
    private DesigntimeMapModel byteToModel(InputStream content) throws PersistentModelParseException {
        DesigntimeMapModel modelBook = new DesigntimeMapModel();
        try {
            IXmlElement xmlNode = XmlUtil.loadRootElement(content);
            modelBook.fromXml(xmlNode);
        } catch (Exception e) {
            throw PersistentModelParseException.createParseError(e);
        }
        return modelBook;
    }

    /**
     * 拷贝文件
     *
     * @param mapId
     * @param newMapId
     * @throws MapException
     */
    public void copyMapContent(String mapId, String newMapId) throws AbstractQingIntegratedException, MapException {
        try {
            // The loaded row object is reused as the new row: each file is duplicated under a new
            // name, the id is switched to newMapId, and both dates are set to now.
            MapModelContent mapModelContent = getMapDesignerDao().loadMapContent(mapId);
            if (mapModelContent != null) {
                Date createDate = new Date();

                String modelFileName = mapModelContent.getMapModelFileName();
                String configFileName = mapModelContent.getMapConfigFileName();
                String svgFileName = mapModelContent.getMapSvgFileName();
                String imageFileName = mapModelContent.getImageFileName();
                String thumbnailFileName = mapModelContent.getMapThumbnailFileName();
                // copyFile returns null for a missing source file, so that slot stays empty in the
                // copy.
                mapModelContent.setImageFileName(copyFile(imageFileName));
                mapModelContent.setMapConfigFileName(copyFile(configFileName));
                mapModelContent.setMapSvgFileName(copyFile(svgFileName));
                mapModelContent.setMapModelFileName(copyFile(modelFileName));
                mapModelContent.setMapThumbnailFileName(copyFile(thumbnailFileName));
                mapModelContent.setMapId(newMapId);
                mapModelContent.setCreateDate(createDate);
                mapModelContent.setModifyDate(createDate);
                getMapDesignerDao().saveMapContent(mapModelContent);
            }
        } catch (AbstractQingIntegratedException e) {
            throw e;
        } catch (SQLException e) {
            throw new MapException(e);
        }
    }

    /**
     * Copies one persistent MAP file into a new persistent MAP file and leaves the source in
     * place.
     */
    private String copyFile(String fileName) throws MapException {
        IQingFileVisitor fileVisitor = FileFactory.newFileVisitor(QingPersistentFileType.MAP, fileName);
        IQingFile file = FileFactory.newPersistentFile(qingContext, null, QingPersistentFileType.MAP);
        if (fileVisitor.exists()) {
            try {
                InputStream sis = fileVisitor.getInputStream();
                file.write(new CopyWriteCall(sis, false), true);
                return file.getName();
            } catch (IOException e) {
                throw new MapException(e);
            }
        }
        return null;
    }

    public String importMapFile(String fileName) throws MapException {
        // Moves an upload into persistent storage. The temp file is deleted only after the write
        // succeeds, and null is returned when the upload does not exist.
        IQingFileVisitor fileVisitor = FileFactory.newFileVisitor(QingTempFileType.UPLOAD, fileName);
        if (fileVisitor.exists()) {
            IQingFile file = FileFactory.newPersistentFile(qingContext, null, QingPersistentFileType.MAP);
            try {
                InputStream sis = fileVisitor.getInputStream();
                file.write(new CopyWriteCall(sis, false), true);
                deleteFile(QingTempFileType.UPLOAD, fileName);
                return file.getName();
            } catch (IOException e) {
                throw new MapException(e);
            }
        }
        return null;
    }

    /**
     * 删除地图文件
     *
     * @param fileType
     * @param fileName
     */
    /**
     * Deletes the five files that a map content row names.
     */
    private void deleteContentFiles(MapModelContent content) {
        // Each name goes through deleteFile, which skips files that no longer exist.
        deleteFile(QingPersistentFileType.MAP, content.getImageFileName());
        deleteFile(QingPersistentFileType.MAP, content.getMapModelFileName());
        deleteFile(QingPersistentFileType.MAP, content.getMapSvgFileName());
        deleteFile(QingPersistentFileType.MAP, content.getMapConfigFileName());
        deleteFile(QingPersistentFileType.MAP, content.getMapThumbnailFileName());
    }

    /**
     * Checks for existence first, so deleting a file that was already removed does nothing.
     */
    private void deleteFile(AbstractQingFileType fileType, String fileName) {
        IQingFileUpdater file = FileFactory.newFileUpdater(qingContext, fileType, fileName);
        if (file.exists()) {
            file.delete();
        }
    }
}
