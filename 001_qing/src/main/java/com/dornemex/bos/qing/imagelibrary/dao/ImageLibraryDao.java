/*
 * Reads and writes image rows in T_QING_IMGLIB_IMG_INFO and category rows in
 * T_QING_IMGLIB_CATEGORY through the injected executor. Each method issues its own statements and
 * handles no transaction itself. Categories form a tree through FPARENTID, and path lookups walk
 * that tree one query per level: upward from a category in getCategoryPath, downward from the top
 * in getImageFileNameByFullPath. Rows become models only through toImage and toCategory, which
 * also derive the preset and gallery flags. Sibling name uniqueness is checked only in
 * saveOrUpdateCategory.
 */
package com.dornemex.bos.qing.imagelibrary.dao;

import com.dornemex.bos.qing.common.dao.IDBExcuter;
import com.dornemex.bos.qing.common.dao.ResultHandler;
import com.dornemex.bos.qing.common.exception.AbstractQingIntegratedException;
import com.dornemex.bos.qing.common.ref.model.PathModel;
import com.dornemex.bos.qing.imagelibrary.exception.CategoryDuplicateNameException;
import com.dornemex.bos.qing.imagelibrary.exception.ImageNotFoundException;
import com.dornemex.bos.qing.imagelibrary.model.CategoryTypeEnum;
import com.dornemex.bos.qing.imagelibrary.model.ImageCategory;
import com.dornemex.bos.qing.imagelibrary.model.ImageModel;
import com.dornemex.bos.qing.util.IntegratedHelper;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * Image records and image categories of the image library. A category is public (shared by all
 * users) or private to its user by its kind; a top-level category has no parent.
 */
public class ImageLibraryDao {

    /**
     * Every column is qualified with I, so each query that uses this list must alias the image
     * table as I. toImage reads these six columns by name.
     */
    private static final String IMAGE_COLUMNS = "I.FID, I.FCATEGORYID, I.FIMAGENAME, I.FUSERID, I.FIMAGEFILENAME, I.FTHUMBNAILFILENAME";

    private IDBExcuter dbExcuter;

    public ImageLibraryDao(IDBExcuter dbExcuter) {
        this.dbExcuter = dbExcuter;
    }

    /**
     * The image's name space, category path and name; null when no image has that file name.
     */
    public PathModel getPathModel(String imageFileName) throws AbstractQingIntegratedException, SQLException {
        // Returns null when either the image or its category row is missing.
        ImageModel image = loadImageModel(imageFileName);
        if (image == null) {
            return null;
        }
        ImageCategory category = loadCategory(image.getCategoryId());
        if (category == null) {
            return null;
        }
        // The name space is the category kind's enum name, and the path is built by walking up the
        // parents.
        return new PathModel(category.getCategoryTypeEnum().name(), getCategoryPath(category), image.getImageName());
    }

    /**
     * The path of the image's category, its ancestors first, e.g. "Logos/Blue"; null when the
     * image or its category is missing.
     */
    public String getCategoryName(String imageFileName) throws AbstractQingIntegratedException, SQLException {
        ImageModel image = loadImageModel(imageFileName);
        // Skips the category query when no image was found.
        ImageCategory category = image == null ? null : loadCategory(image.getCategoryId());
        return category == null ? null : getCategoryPath(category);
    }

    public ImageModel loadImageModel(String imageFileName) throws AbstractQingIntegratedException, SQLException {
        return queryImage("SELECT " + IMAGE_COLUMNS + " FROM T_QING_IMGLIB_IMG_INFO I WHERE I.FIMAGEFILENAME = ?",
                new Object[] { imageFileName });
    }

    /**
     * The id of the top-level category of that name: a public one (preset when the user is the
     * preset user) or one of the user's own; null for none.
     */
    public String getCategoryIdByName(String categoryName, boolean isPublic, String userId)
            throws AbstractQingIntegratedException, SQLException {
        // Three cases: not public gives user; public and owned by the preset user gives system;
        // any other public lookup gives common.
        CategoryTypeEnum type = !isPublic ? CategoryTypeEnum.user
                : IntegratedHelper.getPresetUserId().equals(userId) ? CategoryTypeEnum.system : CategoryTypeEnum.common;
        // A null parent restricts the search to top-level categories.
        ImageCategory category = getCategoryByNameAndParentId(type, categoryName, userId, null);
        return category == null ? null : category.getId();
    }

    /**
     * Saves a new category or renames a stored one, refusing a name that a sibling of the same
     * kind already has. Returns the category id.
     */
    public String saveOrUpdateCategory(String userId, ImageCategory category) throws AbstractQingIntegratedException, SQLException,
            CategoryDuplicateNameException {
        // Stamps the owner on the caller's object before the lookup, because private kinds match
        // siblings by user.
        category.setUserId(userId);
        ImageCategory sibling = getCategoryByNameAndParentId(category.getCategoryTypeEnum(), category.getName(), userId,
                category.getParentId());
        // A match with the category's own id is the category itself, so keeping the current name
        // passes. A new category has a null id, so any sibling of that name makes it throw.
        if (sibling != null && !sibling.getId().equals(category.getId())) {
            throw new CategoryDuplicateNameException(category.getName());
        }
        // A null id marks a category that is not stored yet, so it is inserted instead of updated.
        if (category.getId() == null) {
            return saveCategory(userId, category);
        }
        // Only the name changes; the stored parent and kind stay as they are, even if the passed
        // object differs.
        dbExcuter.execute("UPDATE T_QING_IMGLIB_CATEGORY SET FNAME = ? WHERE FID = ?", new Object[] { category.getName(),
                category.getId() });
        return category.getId();
    }

    public String saveCategory(String userId, ImageCategory category) throws AbstractQingIntegratedException, SQLException {
        category.setUserId(userId);
        // The id is generated before the insert and written back to the caller's object, so the
        // caller holds the new id afterwards.
        String id = dbExcuter.genStringId("T_QING_IMGLIB_CATEGORY");
        dbExcuter.execute("INSERT INTO T_QING_IMGLIB_CATEGORY (FID, FNAME, FUSERID, FPARENTID, FCATEGORYTYPE) VALUES (?, ?, ?, ?, ?)",
                new Object[] { id, category.getName(), userId, category.getParentId(),
                        category.getCategoryTypeEnum().name() });
        category.setId(id);
        return id;
    }

    /**
     * The category of that kind and name under the parent (top level for a null parent); private
     * kinds look only at the user's own categories.
     */
    public ImageCategory getCategoryByNameAndParentId(CategoryTypeEnum type, String name, String userId, String parentId)
            throws AbstractQingIntegratedException, SQLException {
        String sql = "SELECT FID, FNAME, FUSERID, FPARENTID, FCATEGORYTYPE FROM T_QING_IMGLIB_CATEGORY WHERE FCATEGORYTYPE = ? AND FNAME = ?";
        List<Object> params = new ArrayList<Object>();
        params.add(type.name());
        params.add(name);
        // A null parent needs IS NULL, because "FPARENTID = NULL" matches no row in SQL.
        if (parentId == null) {
            sql += " AND FPARENTID IS NULL";
        } else {
            sql += " AND FPARENTID = ?";
            params.add(parentId);
        }
        // Public kinds skip the owner filter and match a category of any user.
        if (!type.isPublic()) {
            sql += " AND FUSERID = ?";
            params.add(userId);
        }
        return dbExcuter.query(sql, params.toArray(), new ResultHandler<ImageCategory>() {
            public ImageCategory handle(ResultSet rs) throws SQLException {
                // Takes only the first row if several match.
                return rs.next() ? toCategory(rs) : null;
            }
        });
    }

    public boolean checkImageNameDuplicate(String imageName, String categoryId)
            throws AbstractQingIntegratedException, SQLException {
        // Counts as a duplicate whenever any image of that name exists in the category.
        return getImageByCategoryIdAndName(imageName, categoryId) != null;
    }

    public ImageModel getImageByCategoryIdAndName(String imageName, String categoryId)
            throws AbstractQingIntegratedException, SQLException {
        return queryImage("SELECT " + IMAGE_COLUMNS + " FROM T_QING_IMGLIB_IMG_INFO I WHERE I.FCATEGORYID = ? AND I.FIMAGENAME = ?",
                new Object[] { categoryId, imageName });
    }

    /**
     * The user's image of that name in a category of that name.
     */
    public ImageModel loadModelByImageNameAndCategoryName(String categoryName, String imageName, String userId)
            throws AbstractQingIntegratedException, SQLException {
        // Matches the category by name alone, whatever its kind or parent, and filters only by the
        // image's owner; the first matching row is returned.
        return queryImage("SELECT " + IMAGE_COLUMNS + " FROM T_QING_IMGLIB_IMG_INFO I INNER JOIN T_QING_IMGLIB_CATEGORY C"
                + " ON I.FCATEGORYID = C.FID WHERE C.FNAME = ? AND I.FIMAGENAME = ? AND I.FUSERID = ?", new Object[] {
                categoryName, imageName, userId });
    }

    /**
     * The file name of the image of that name in the category of that kind at the path (e.g.
     * "Logos/Blue", walked level by level); null for none.
     */
    public String getImageFileNameByFullPath(CategoryTypeEnum type, String categoryName, String imageName, String userId)
            throws AbstractQingIntegratedException, SQLException {
        // Starts at the top level, where the parent is null. For "Logos/Blue" it finds top-level
        // "Logos", then "Blue" under Logos's id; a missing level returns null at once.
        String categoryId = null;
        for (String name : categoryName.split("/")) {
            ImageCategory category = getCategoryByNameAndParentId(type, name, userId, categoryId);
            if (category == null) {
                return null;
            }
            categoryId = category.getId();
        }
        // Looks for the image only in the last category of the path.
        ImageModel image = getImageByCategoryIdAndName(imageName, categoryId);
        return image == null ? null : image.getImageFileName();
    }

    public void deleteCategory(String categoryId) throws AbstractQingIntegratedException, SQLException {
        // Deletes only this row; images and child categories that point at it are left in place.
        dbExcuter.execute("DELETE FROM T_QING_IMGLIB_CATEGORY WHERE FID = ?", new Object[] { categoryId });
    }

    public void deleteCategories(List<String> categoryIds) throws AbstractQingIntegratedException, SQLException {
        // Issues one delete per id in list order; if one fails, the earlier deletes have already
        // been issued.
        for (String categoryId : categoryIds) {
            deleteCategory(categoryId);
        }
    }

    public void deleteImage(String imageId) throws AbstractQingIntegratedException, SQLException {
        // Removes the image row whoever owns it.
        dbExcuter.execute("DELETE FROM T_QING_IMGLIB_IMG_INFO WHERE FID = ?", new Object[] { imageId });
    }

    public void deleteImage(String imageId, String userId) throws AbstractQingIntegratedException, SQLException {
        // Deletes only when the user owns the image; for another user's image it deletes nothing
        // and reports nothing.
        dbExcuter.execute("DELETE FROM T_QING_IMGLIB_IMG_INFO WHERE FID = ? AND FUSERID = ?", new Object[] { imageId, userId });
    }

    /**
     * The preset user's images.
     */
    public List<ImageModel> getAllPresetImage() throws AbstractQingIntegratedException, SQLException {
        // Filters by owner, so every image returned gets preset true from toImage.
        return dbExcuter.query("SELECT " + IMAGE_COLUMNS + " FROM T_QING_IMGLIB_IMG_INFO I WHERE I.FUSERID = ?",
                new Object[] { IntegratedHelper.getPresetUserId() }, new ResultHandler<List<ImageModel>>() {
                    public List<ImageModel> handle(ResultSet rs) throws SQLException {
                        List<ImageModel> images = new ArrayList<ImageModel>();
                        while (rs.next()) {
                            images.add(toImage(rs));
                        }
                        return images;
                    }
                });
    }

    /**
     * The image stored under the file name; null when there is none.
     */
    public ImageModel getImageModelByImageFileName(String imageFileName) throws AbstractQingIntegratedException, SQLException {
        return loadImageModel(imageFileName);
    }

    /**
     * Throws ImageNotFoundException unless the image exists; a non-public image must also be the
     * user's.
     */
    public void checkImageExist(String imageId, boolean isPublic, String userId)
            throws AbstractQingIntegratedException, SQLException, ImageNotFoundException {
        // Public images skip the owner filter, so any user's image with that id counts.
        String sql = "SELECT COUNT(1) AS N FROM T_QING_IMGLIB_IMG_INFO WHERE FID = ?" + (isPublic ? "" : " AND FUSERID = ?");
        Object[] params = isPublic ? new Object[] { imageId } : new Object[] { imageId, userId };
        int count = dbExcuter.query(sql, params, new ResultHandler<Integer>() {
            public Integer handle(ResultSet rs) throws SQLException {
                // COUNT always yields one row, so the cursor is advanced without a check.
                rs.next();
                return rs.getInt("N");
            }
        });
        if (count == 0) {
            throw new ImageNotFoundException(imageId);
        }
    }

    /**
     * The images of one category.
     */
    public List<ImageModel> getAllImageByCategoryId(String categoryId) throws AbstractQingIntegratedException, SQLException {
        // Returns an empty list when the category holds no images.
        return dbExcuter.query("SELECT " + IMAGE_COLUMNS + " FROM T_QING_IMGLIB_IMG_INFO I WHERE I.FCATEGORYID = ?",
                new Object[] { categoryId }, new ResultHandler<List<ImageModel>>() {
                    public List<ImageModel> handle(ResultSet rs) throws SQLException {
                        List<ImageModel> images = new ArrayList<ImageModel>();
                        while (rs.next()) {
                            images.add(toImage(rs));
                        }
                        return images;
                    }
                });
    }

    /**
     * Removes a gallery category that holds neither images nor sub-categories.
     */
    public void deleteNoImageGalleryCategory(String categoryId) throws AbstractQingIntegratedException, SQLException {
        // All conditions sit in one statement: the row goes only if its kind is one of the two
        // gallery kinds and no image or child category refers to it. Otherwise nothing is deleted
        // and no error is raised. The id is bound three times, once for each condition.
        dbExcuter.execute("DELETE FROM T_QING_IMGLIB_CATEGORY WHERE FID = ? AND FCATEGORYTYPE IN (?, ?)"
                + " AND NOT EXISTS (SELECT 1 FROM T_QING_IMGLIB_IMG_INFO I WHERE I.FCATEGORYID = ?)"
                + " AND NOT EXISTS (SELECT 1 FROM T_QING_IMGLIB_CATEGORY C WHERE C.FPARENTID = ?)",
                new Object[] { categoryId, CategoryTypeEnum.gallery_common.name(), CategoryTypeEnum.gallery_user.name(),
                        categoryId, categoryId });
    }

    public void insertImage(ImageModel image) throws AbstractQingIntegratedException, SQLException {
        // The caller must set the id first; unlike saveCategory, no id is generated here.
        dbExcuter.execute("INSERT INTO T_QING_IMGLIB_IMG_INFO (FID, FCATEGORYID, FIMAGENAME, FUSERID, FIMAGEFILENAME, FTHUMBNAILFILENAME)"
                + " VALUES (?, ?, ?, ?, ?, ?)", new Object[] { image.getId(), image.getCategoryId(), image.getImageName(),
                image.getUserId(), image.getImageFileName(), image.getThumbnailFileName() });
    }

    private ImageCategory loadCategory(String categoryId) throws AbstractQingIntegratedException, SQLException {
        return dbExcuter.query("SELECT FID, FNAME, FUSERID, FPARENTID, FCATEGORYTYPE FROM T_QING_IMGLIB_CATEGORY WHERE FID = ?",
                new Object[] { categoryId }, new ResultHandler<ImageCategory>() {
                    public ImageCategory handle(ResultSet rs) throws SQLException {
                        return rs.next() ? toCategory(rs) : null;
                    }
                });
    }

    /**
     * Prepends each ancestor's name, one query per level. Example: "Blue" whose parent is
     * top-level "Logos" gives "Logos/Blue".
     */
    private String getCategoryPath(ImageCategory category) throws AbstractQingIntegratedException, SQLException {
        String path = category.getName();
        ImageCategory parent = category.getParentId() == null ? null : loadCategory(category.getParentId());
        while (parent != null) {
            path = parent.getName() + "/" + path;
            parent = parent.getParentId() == null ? null : loadCategory(parent.getParentId());
        }
        return path;
    }

    private ImageModel queryImage(String sql, Object[] params) throws AbstractQingIntegratedException, SQLException {
        return dbExcuter.query(sql, params, new ResultHandler<ImageModel>() {
            public ImageModel handle(ResultSet rs) throws SQLException {
                return rs.next() ? toImage(rs) : null;
            }
        });
    }

    private static ImageModel toImage(ResultSet rs) throws SQLException {
        ImageModel image = new ImageModel();
        image.setId(rs.getString("FID"));
        image.setCategoryId(rs.getString("FCATEGORYID"));
        image.setImageName(rs.getString("FIMAGENAME"));
        image.setUserId(rs.getString("FUSERID"));
        image.setImageFileName(rs.getString("FIMAGEFILENAME"));
        image.setThumbnailFileName(rs.getString("FTHUMBNAILFILENAME"));
        // An image is preset exactly when its owner is the preset user.
        image.setPreset(IntegratedHelper.getPresetUserId().equals(image.getUserId()));
        return image;
    }

    private static ImageCategory toCategory(ResultSet rs) throws SQLException {
        // valueOf throws IllegalArgumentException for a stored kind that CategoryTypeEnum does not
        // name.
        CategoryTypeEnum type = CategoryTypeEnum.valueOf(rs.getString("FCATEGORYTYPE"));
        // Public or private follows from the kind, not from a column of its own.
        ImageCategory category = new ImageCategory(rs.getString("FID"), rs.getString("FNAME"), type.isPublic());
        category.setUserId(rs.getString("FUSERID"));
        category.setParentId(rs.getString("FPARENTID"));
        // True for both gallery kinds, common and user.
        category.setGallery(type == CategoryTypeEnum.gallery_common || type == CategoryTypeEnum.gallery_user);
        return category;
    }
}
