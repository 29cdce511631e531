/*
 * Reads the parts of an imported package that a dashboard needs: its model, the schemas and data
 * of its widget references, and picture sizes. A package tag is turned into an ImportedModel by
 * QHFPackageHelper. Subclasses give the model file name and the list of references, and every
 * lookup by uid searches that list. Reference data gets a tag made of the package tag, '#' and the
 * widget uid, which getDsbRefObjectByRefTag and getImportedModelByRefTag split again at the last
 * '#'. Each stream that is opened is closed in a finally block, and checked failures come out as
 * ImportException.
 */
package com.dornemex.bos.qing.imexport.importer.qhf.domain;

import com.dornemex.bos.qing.common.ref.model.RefTypeEnum;
import com.dornemex.bos.qing.core.model.analysis.ModelBook;
import com.dornemex.bos.qing.dashboard.model.DashboardModel;
import com.dornemex.bos.qing.dashboard.model.DashboardModelUtil;
import com.dornemex.bos.qing.dashboard.model.ReferenceMap;
import com.dornemex.bos.qing.dashboard.reference.IExImportable;
import com.dornemex.bos.qing.dashboard.reference.IRefHandler;
import com.dornemex.bos.qing.dashboard.reference.impl.RefHandlerFactory;
import com.dornemex.bos.qing.filesystem.manager.FileFactory;
import com.dornemex.bos.qing.filesystem.manager.api.IQingFileVisitor;
import com.dornemex.bos.qing.filesystem.manager.model.AbstractQingFileType;
import com.dornemex.bos.qing.filesystem.manager.model.QingPersistentFileType;
import com.dornemex.bos.qing.imexport.importer.exception.ImportException;
import com.dornemex.bos.qing.imexport.model.Constants;
import com.dornemex.bos.qing.imexport.model.ImportedModel;
import com.dornemex.bos.qing.imexport.model.PackageMeta;
import com.dornemex.bos.qing.imexport.model.dashboard.DsbRefObject;
import com.dornemex.bos.qing.imexport.model.resource.Picture;
import com.dornemex.bos.qing.util.CloseUtil;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

/**
 * Views of a dashboard in an imported package, found by the package's tag.
 */
public abstract class AbstractQHFDsbDomain {

    /**
     * Joins the package tag and a widget's uid into the tag of the widget's data.
     */
    private static final char REF_TAG_SEPARATOR = '#';

    /**
     * The dashboard model file of the package and its outside references.
     */
    protected abstract String getDsbModelFileName(PackageMeta packageMeta) throws ImportException;

    /**
     * The widget references of the package, each with a uid, a reference map, a schema file name
     * and outer references; it is called again on every lookup by uid.
     */
    protected abstract List<DsbRefObject> getDsbRefObjects(PackageMeta packageMeta) throws ImportException;

    /**
     * The package's dashboard with its references.
     */
    protected DashboardModel loadDashboardModel(String tag) throws ImportException {
        ImportedModel importedModel = QHFPackageHelper.getImportedModel(tag);
        PackageMeta packageMeta = importedModel.getPackageMeta();
        InputStream in = null;
        try {
            in = QHFPackageHelper.openPackageFile(importedModel, Constants.MODEL_FOLDER + "/" + getDsbModelFileName(packageMeta));
            // A null stream means the package holds no file of that name in the model folder, and
            // this becomes an error rather than a null dashboard.
            if (in == null) {
                throw new ImportException("no dashboard model in " + tag);
            }
            DashboardModel dashboardModel = DashboardModelUtil.byteToDashboardModel(in);
            List<ReferenceMap> refs = new ArrayList<ReferenceMap>();
            // Gathers the reference map of every widget reference so that fixReferences can point
            // the dashboard at them.
            for (DsbRefObject dsbRefObject : getDsbRefObjects(packageMeta)) {
                refs.add(dsbRefObject.getReferenceMap());
            }
            dashboardModel.fixReferences(refs);
            return dashboardModel;
        } catch (ImportException e) {
            // Rethrown as is, so that the general catch below does not wrap it a second time.
            throw e;
        } catch (Exception e) {
            throw new ImportException(e);
        } finally {
            // Closes the stream on every path, including when parsing or fixing the references
            // fails.
            CloseUtil.close(in);
        }
    }

    /**
     * A linear search by uid. A null uid never matches, so both a null uid and an unknown uid end
     * in the exception.
     */
    private DsbRefObject findDsbRefObject(PackageMeta packageMeta, String uid) throws ImportException {
        for (DsbRefObject dsbRefObject : getDsbRefObjects(packageMeta)) {
            if (uid != null && uid.equals(dsbRefObject.getReferenceMap().getUid())) {
                return dsbRefObject;
            }
        }
        throw new ImportException("no reference " + uid);
    }

    /**
     * Makes the data of the widget's reference ready from the package and answers its tag.
     */
    public String dsbRefRefreshData(String tag, String uid) throws ImportException {
        ImportedModel importedModel = QHFPackageHelper.getImportedModel(tag);
        ReferenceMap ref = findDsbRefObject(importedModel.getPackageMeta(), uid).getReferenceMap();
        // For tag "pkg" and uid "w1" the result is "pkg#w1". The split back uses the last '#', so
        // a '#' may appear in the tag but not in the uid.
        String refTag = tag + REF_TAG_SEPARATOR + uid;
        // Only the reference type chooses the handler, and the other three arguments are null. A
        // handler that is not IExImportable caches nothing, yet the tag is still returned.
        IRefHandler refHandler = RefHandlerFactory.createHandler(RefTypeEnum.valueOf(ref.getRefType()), null, null, null);
        if (refHandler instanceof IExImportable) {
            ((IExImportable) refHandler).cacheQHFDataSource(refTag, ref, importedModel);
        }
        return refTag;
    }

    /**
     * The widget's schema, its outside references pointed at the package's targets; null for a
     * widget without one.
     */
    public ModelBook loadSchema(String tag, ReferenceMap referenceMap) throws ImportException {
        ImportedModel importedModel = QHFPackageHelper.getImportedModel(tag);
        DsbRefObject dsbRefObject = findDsbRefObject(importedModel.getPackageMeta(), referenceMap.getUid());
        ModelBook modelBook = readSchema(importedModel, dsbRefObject.getRefSchemaContentFileName());
        // A schema file that is missing from the package gives null, which is returned as is.
        // Outer references are fixed only when both the schema and the outer references exist.
        if (modelBook != null && dsbRefObject.getOuterRefs() != null) {
            modelBook.fixReferences(dsbRefObject.getOuterRefs());
        }
        return modelBook;
    }

    protected static ModelBook readSchema(ImportedModel importedModel, String schemaFileName) throws ImportException {
        InputStream in = null;
        try {
            in = QHFPackageHelper.openPackageFile(importedModel, Constants.SCHEMA_FOLDER + "/" + schemaFileName);
            // No such file gives a null schema rather than an error. Any parse failure is wrapped
            // below.
            return in == null ? null : DashboardModelUtil.byteToSchemaModel(in);
        } catch (Exception e) {
            throw new ImportException(e);
        } finally {
            CloseUtil.close(in);
        }
    }

    /**
     * The package tag and the widget reference that a reference data tag names.
     */
    protected DsbRefObject getDsbRefObjectByRefTag(String refTag) throws ImportException {
        // Splits at the last '#', so "a#b#w1" gives package tag "a#b" and uid "w1".
        int index = refTag.lastIndexOf(REF_TAG_SEPARATOR);
        if (index < 0) {
            throw new ImportException("not a reference tag: " + refTag);
        }
        return findDsbRefObject(QHFPackageHelper.getImportedModel(refTag.substring(0, index)).getPackageMeta(), refTag.substring(index + 1));
    }

    protected ImportedModel getImportedModelByRefTag(String refTag) throws ImportException {
        // Takes the package tag that comes before the last '#' of the reference tag.
        return QHFPackageHelper.getImportedModel(refTag.substring(0, refTag.lastIndexOf(REF_TAG_SEPARATOR)));
    }

    /**
     * The width and height of a picture the dashboard shows: the package's copy, else the image
     * library's file of that name.
     */
    public Map<String, Integer> getImageSize(String tag, String imageFileName) throws ImportException {
        ImportedModel importedModel = QHFPackageHelper.getImportedModel(tag);
        InputStream in = null;
        try {
            // Looks for a package picture whose id equals the requested file name, and opens its
            // file from the picture folder.
            for (Picture picture : importedModel.getPackageMeta().getResources().getPictures()) {
                if (picture.getId().equals(imageFileName)) {
                    in = QHFPackageHelper.openPackageFile(importedModel, Constants.PICTURE_FOLDER + "/" + picture.getFileNameInZip());
                }
            }
            // Either no package picture matched or its file could not be opened, so the image
            // library file of the same name is used instead.
            if (in == null) {
                AbstractQingFileType fileType = QingPersistentFileType.IMAGE_LIBRARY;
                IQingFileVisitor file = FileFactory.newFileVisitor(fileType, imageFileName);
                if (file == null || !file.exists()) {
                    throw new ImportException("image not found: " + imageFileName);
                }
                in = file.getInputStream();
            }
            // ImageIO.read returns null when no registered reader recognises the data, which is
            // why the check below is needed.
            BufferedImage image = ImageIO.read(in);
            if (image == null) {
                throw new ImportException("not an image: " + imageFileName);
            }
            Map<String, Integer> size = new HashMap<String, Integer>();
            // The keys "width" and "height" hold pixel counts, so an 800 by 600 picture gives 800
            // and 600.
            size.put("width", image.getWidth());
            size.put("height", image.getHeight());
            return size;
        } catch (IOException e) {
            throw new ImportException(e);
        } finally {
            CloseUtil.close(in);
        }
    }
}
