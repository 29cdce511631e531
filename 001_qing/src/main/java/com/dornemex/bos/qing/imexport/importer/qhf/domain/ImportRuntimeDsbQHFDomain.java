/*
 * Serves the published dashboard of an imported package and the analysis schemas attached to its
 * widgets. The two overrides send the inherited dashboard loading to the first DsbPublishObject
 * among the package's publish objects, and loadPublishedDsb passes a tag to the inherited
 * loadDashboardModel. The schema methods find a reference object by its ref tag. They either list
 * the id, source and default flag of each of its schemas, or read one schema's content from the
 * package and rebind its outside references.
 */
package com.dornemex.bos.qing.imexport.importer.qhf.domain;

import com.dornemex.bos.qing.core.model.analysis.ModelBook;
import com.dornemex.bos.qing.dashboard.model.DashboardModel;
import com.dornemex.bos.qing.imexport.importer.exception.ImportException;
import com.dornemex.bos.qing.imexport.model.ImportedModel;
import com.dornemex.bos.qing.imexport.model.PackageMeta;
import com.dornemex.bos.qing.imexport.model.SchemaInfo;
import com.dornemex.bos.qing.imexport.model.SchemaObject;
import com.dornemex.bos.qing.imexport.model.dashboard.DsbRefObject;
import com.dornemex.bos.qing.imexport.model.publish.AbstractPublishObject;
import com.dornemex.bos.qing.imexport.model.publish.dashboard.DsbPublishObject;
import com.dornemex.bos.qing.schema.model.SchemaAttrVO;
import com.dornemex.bos.qing.schema.model.SchemaContentVO;

import java.util.ArrayList;
import java.util.List;

/**
 * The runtime view of the published dashboard an imported package holds (its first dashboard
 * publish), with the analysis schemas its widgets carry.
 */
public class ImportRuntimeDsbQHFDomain extends AbstractQHFDsbDomain {

    public DashboardModel loadPublishedDsb(String tag) throws ImportException {
        return loadDashboardModel(tag);
    }

    /**
     * Scans publish objects in list order and returns the first dashboard publish, skipping every
     * other publish kind. A package with none fails the import rather than returning null.
     */
    private static DsbPublishObject getDsbPublishObject(PackageMeta packageMeta) throws ImportException {
        for (AbstractPublishObject publishObject : packageMeta.getPublishObjs()) {
            if (publishObject instanceof DsbPublishObject) {
                return (DsbPublishObject) publishObject;
            }
        }
        throw new ImportException("no dashboard publish in the package");
    }

    @Override
    protected String getDsbModelFileName(PackageMeta packageMeta) throws ImportException {
        return getDsbPublishObject(packageMeta).getDsbModelFileName();
    }

    @Override
    protected List<DsbRefObject> getDsbRefObjects(PackageMeta packageMeta) throws ImportException {
        // Unlike the design-time view, the stored list is passed on as it is, with no empty list
        // put in place of null.
        return getDsbPublishObject(packageMeta).getDsbRefObjs();
    }

    /**
     * The analysis schemas the widget of the reference data tag carries.
     */
    public List<SchemaAttrVO> loadRefAnalysisSchemaAttrs(String refTag) throws ImportException {
        // Starts empty, so a widget with no schema list gives an empty result rather than null.
        List<SchemaAttrVO> attrs = new ArrayList<SchemaAttrVO>();
        List<SchemaObject> schemaObjects = getDsbRefObjectByRefTag(refTag).getAnalysisSchemaObjects();
        if (schemaObjects != null) {
            for (SchemaObject schemaObject : schemaObjects) {
                SchemaAttrVO attr = new SchemaAttrVO();
                // Only the id, source and default flag are copied from each schema's business
                // object. The content file is not read here; loadRefAnalysisSchemaContent reads it
                // for a single schema.
                attr.setfId(schemaObject.getSchemaInfo().getSchemaBO().getfId());
                attr.setSource(schemaObject.getSchemaInfo().getSchemaBO().getSource());
                attr.setIsDefault(schemaObject.getSchemaInfo().getSchemaBO().IsDefault());
                attrs.add(attr);
            }
        }
        return attrs;
    }

    /**
     * One analysis schema of the widget of the reference data tag, its outside references pointed
     * at their targets; null when the widget has no schema of that id.
     */
    public SchemaContentVO loadRefAnalysisSchemaContent(String refTag, String schemaId) throws ImportException {
        List<SchemaObject> schemaObjects = getDsbRefObjectByRefTag(refTag).getAnalysisSchemaObjects();
        if (schemaObjects != null) {
            for (SchemaObject schemaObject : schemaObjects) {
                SchemaInfo schemaInfo = schemaObject.getSchemaInfo();
                // Exact, case-sensitive id match. The first schema with that id wins, and any
                // later duplicate is never reached.
                if (schemaInfo.getSchemaBO().getfId().equals(schemaId)) {
                    // The schema's content file is read through the imported package that the
                    // inherited lookup returns for this ref tag.
                    ImportedModel importedModel = getImportedModelByRefTag(refTag);
                    ModelBook modelBook = readSchema(importedModel, schemaInfo.getSchemaContentFile());
                    // fixReferences runs only when the schema was read and carries outside
                    // references. A null modelBook still produces a content object, holding a null
                    // book.
                    if (modelBook != null && schemaObject.getOutSideRefs() != null) {
                        modelBook.fixReferences(schemaObject.getOutSideRefs());
                    }
                    SchemaContentVO content = new SchemaContentVO();
                    content.setSchemaId(schemaId);
                    content.setSource(schemaInfo.getSchemaBO().getSource());
                    content.setModelBook(modelBook);
                    return content;
                }
            }
        }
        // Null covers both a widget with no schema list and a list in which no id matched.
        return null;
    }
}
