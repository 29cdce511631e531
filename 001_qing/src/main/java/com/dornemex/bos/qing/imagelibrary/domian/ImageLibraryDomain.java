/*
 * Manages the image library's files and records. Uploaded images are decoded, checked against the
 * user's storage quota, and written with a scaled PNG thumbnail into the library's file store; the
 * record is then stored through a lazily built ImageLibraryDao. The setters must supply the
 * database executor and the context before any method that touches the DAO, the context or the
 * quota runs. Lookups either read stored bytes straight from the file store or walk a
 * slash-separated path of categories down to an image record.
 */
package com.dornemex.bos.qing.imagelibrary.domian;

import com.dornemex.bos.qing.common.context.QingContext;
import com.dornemex.bos.qing.common.dao.IDBExcuter;
import com.dornemex.bos.qing.common.dao.ITransactionManagement;
import com.dornemex.bos.qing.common.exception.AbstractQingIntegratedException;
import com.dornemex.bos.qing.filesystem.manager.FileFactory;
import com.dornemex.bos.qing.filesystem.manager.api.IQingFile;
import com.dornemex.bos.qing.filesystem.manager.api.IQingFileVisitor;
import com.dornemex.bos.qing.filesystem.manager.api.IWriteCall;
import com.dornemex.bos.qing.filesystem.manager.model.QingPersistentFileType;
import com.dornemex.bos.qing.filesystem.manager.model.QingTempFileType;
import com.dornemex.bos.qing.imagelibrary.dao.ImageLibraryDao;
import com.dornemex.bos.qing.imagelibrary.exception.ImageFileSizeLimitException;
import com.dornemex.bos.qing.imagelibrary.exception.ImageNotFoundException;
import com.dornemex.bos.qing.imagelibrary.exception.ImageTypeException;
import com.dornemex.bos.qing.imagelibrary.exception.QingImglibException;
import com.dornemex.bos.qing.imagelibrary.imexport.model.NameSpace;
import com.dornemex.bos.qing.imagelibrary.model.CategoryTypeEnum;
import com.dornemex.bos.qing.imagelibrary.model.ImageCategory;
import com.dornemex.bos.qing.imagelibrary.model.ImageModel;
import com.dornemex.bos.qing.resource.ResourceManagerFactory;
import com.dornemex.bos.qing.resource.domain.ResourceInfoDomain;
import com.dornemex.bos.qing.resource.exception.ResourceManagementException;
import com.dornemex.bos.qing.util.IntegratedHelper;

import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.sql.SQLException;

import javax.imageio.ImageIO;

/**
 * The image library: image records with their image and thumbnail files in the file store.
 */
public class ImageLibraryDomain {

    /**
     * Longest side, in pixels, that scale lets a thumbnail have.
     */
    private static final int THUMBNAIL_SIZE = 100;

    protected IDBExcuter dbExcuter;
    protected ITransactionManagement tx;
    /**
     * Supplies the user id for path lookups, the resource manager for the quota check, and the
     * input to the public permission check.
     */
    protected QingContext context;

    private ImageLibraryDao imageLibraryDao;

    public void setDbExcuter(IDBExcuter dbExcuter) {
        this.dbExcuter = dbExcuter;
    }

    public void setTx(ITransactionManagement tx) {
        this.tx = tx;
    }

    public void setQingContext(QingContext context) {
        this.context = context;
    }

    protected ImageLibraryDao getImageLibraryDao() {
        // The DAO captures dbExcuter when it is first built, so a later setDbExcuter call does not
        // reach it.
        if (imageLibraryDao == null) {
            imageLibraryDao = new ImageLibraryDao(dbExcuter);
        }
        return imageLibraryDao;
    }

    /**
     * The stored image's bytes.
     */
    public byte[] loadImage(String imageFileName) throws ImageNotFoundException, IOException {
        IQingFileVisitor file = FileFactory.newFileVisitor(QingPersistentFileType.IMAGE_LIBRARY, imageFileName);
        // Checking existence first turns a missing file into ImageNotFoundException instead of
        // leaving that case to getFileContent.
        if (file == null || !file.exists()) {
            throw new ImageNotFoundException(imageFileName);
        }
        return FileFactory.getFileContent(QingPersistentFileType.IMAGE_LIBRARY, imageFileName);
    }

    public ImageModel loadImageModel(String imageFileName) throws QingImglibException {
        try {
            // Any exception from the DAO, unchecked ones included, comes out wrapped in
            // QingImglibException with the file name in its message.
            return getImageLibraryDao().loadImageModel(imageFileName);
        } catch (Exception e) {
            throw new QingImglibException(e, "fail to load image " + imageFileName);
        }
    }

    public String getCategoryName(String imageFileName) throws QingImglibException {
        try {
            return getImageLibraryDao().getCategoryName(imageFileName);
        } catch (Exception e) {
            throw new QingImglibException(e, "fail to load the category of image " + imageFileName);
        }
    }

    /**
     * Whether the current user may put images into the public name spaces of the app.
     */
    public boolean checkPublicPermission(String appId) {
        return IntegratedHelper.checkPublicImagePermission(context, appId);
    }

    /**
     * A new, not yet written file of the image library for the image or its thumbnail.
     */
    public IQingFile createImageFile(String imageName, String imageId, boolean thumbnail) {
        return FileFactory.newTempFile(QingPersistentFileType.IMAGE_LIBRARY);
    }

    public void deleteImageFile(String imageFileName, boolean isPublic) {
        FileFactory.clearTempFile(QingPersistentFileType.IMAGE_LIBRARY, imageFileName);
    }

    /**
     * Stores the uploaded image that the model names into the image file, a scaled copy into the
     * thumbnail file, and the image's record with the stored file names; no transaction of its
     * own.
     */
    public void saveImageInfoWithNoTX(ImageModel imageModel, IQingFile thumbnailFile, IQingFile imageFile)
            throws ImageTypeException, ImageFileSizeLimitException, IOException, AbstractQingIntegratedException, SQLException {
        // On entry the model's file name names the uploaded temp file; it is replaced by the
        // stored file's name near the end.
        final byte[] content = FileFactory.getFileContent(QingTempFileType.UPLOAD, imageModel.getImageFileName());
        BufferedImage image = ImageIO.read(new ByteArrayInputStream(content));
        // ImageIO.read answers null when no installed reader understands the bytes, so an
        // unreadable format fails here, before the quota check or any write.
        if (image == null) {
            throw new ImageTypeException(imageModel.getImageName());
        }
        try {
            ResourceInfoDomain resourceInfoDomain = new ResourceInfoDomain(ResourceManagerFactory.createResourceManager(context));
            // The quota is checked against the raw upload size, content.length, for the model's
            // user; the thumbnail's size is not counted.
            if (!resourceInfoDomain.getFileResourceDomain().isEnoughFileSize(content.length, imageModel.getUserId())) {
                throw new ImageFileSizeLimitException(imageModel.getImageName());
            }
        } catch (ResourceManagementException e) {
            // Resource manager failures surface as IOException, which the method's throws clause
            // already declares.
            throw new IOException(e);
        }
        final BufferedImage thumbnail = scale(image);
        // The upload bytes are stored unchanged, while the thumbnail is always re-encoded as PNG
        // whatever the source format.
        imageFile.write(new IWriteCall() {
            public void call(OutputStream out) throws IOException {
                out.write(content);
            }
        }, true);
        thumbnailFile.write(new IWriteCall() {
            public void call(OutputStream out) throws IOException {
                ImageIO.write(thumbnail, "png", out);
            }
        }, true);
        // The record gets the stored files' names only after both writes, and it is inserted last,
        // so a failed write leaves no record.
        imageModel.setImageFileName(imageFile.getName());
        imageModel.setThumbnailFileName(thumbnailFile.getName());
        getImageLibraryDao().insertImage(imageModel);
    }

    /**
     * The file name of the image at the path "nameSpace/category/.../imageName"; null when there
     * is none.
     */
    public String getImageFileNameByFullPath(String fullPath) throws AbstractQingIntegratedException, SQLException {
        // Example: "user/a/b/pic.png" splits into four parts. Part 0 picks the name space, parts 1
        // and 2 are category names walked from the top, and "pic.png" is looked up in category b.
        String[] path = fullPath.split("/");
        CategoryTypeEnum type = CategoryTypeEnum.getByNameSpace(NameSpace.getByName(path[0]));
        // System images belong to the preset user; every other name space is searched among the
        // current user's categories.
        String userId = type == CategoryTypeEnum.system ? IntegratedHelper.getPresetUserId() : context.getUserId();
        String categoryId = null;
        // Each step looks up a child by name under the category found in the previous step,
        // starting from a null parent for the top level.
        for (int i = 1; i < path.length - 1; i++) {
            ImageCategory category = getImageLibraryDao().getCategoryByNameAndParentId(type, path[i], userId, categoryId);
            if (category == null) {
                return null;
            }
            categoryId = category.getId();
        }
        // With only two parts, such as "user/pic.png", no category is walked, and the image is
        // looked up with a null category id.
        ImageModel imageModel = getImageLibraryDao().getImageByCategoryIdAndName(path[path.length - 1], categoryId);
        return imageModel == null ? null : imageModel.getImageFileName();
    }

    private static BufferedImage scale(BufferedImage image) {
        // The ratio is capped at 1, so small images are never enlarged. Example: 400 by 200 gives
        // 100/400 = 0.25 and a 100 by 50 thumbnail; 60 by 40 stays 60 by 40.
        double ratio = Math.min(1.0, (double) THUMBNAIL_SIZE / Math.max(image.getWidth(), image.getHeight()));
        // Truncation can reach 0 for thin images (1000 by 5 scales the height to 0.5), so each
        // side is kept at 1 pixel or more.
        int width = Math.max(1, (int) (image.getWidth() * ratio));
        int height = Math.max(1, (int) (image.getHeight() * ratio));
        // ARGB keeps the source's transparency through the draw and the later PNG write.
        BufferedImage thumbnail = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
        Graphics2D graphics = thumbnail.createGraphics();
        graphics.drawImage(image, 0, 0, width, height, null);
        graphics.dispose();
        return thumbnail;
    }
}
