package com.dornemex.bos.qing.manage.imexport.model.runtime;

import com.dornemex.bos.qing.data.model.designtime.Box;

import java.util.LinkedHashMap;

/**
 * The state of one subject during import: its data model and its schemas by package path.
 */
public class SubjectImportModel extends AbstractThemeImportModel {

    private Box box;

    private LinkedHashMap<String, SubjectSchemaImportModel> schemaImportModels;

    public Box getBox() {
        return box;
    }

    public void setBox(Box box) {
        this.box = box;
    }

    public LinkedHashMap<String, SubjectSchemaImportModel> getSchemaImportModels() {
        return schemaImportModels;
    }

    public void setSchemaImportModels(LinkedHashMap<String, SubjectSchemaImportModel> schemaImportModels) {
        this.schemaImportModels = schemaImportModels;
    }
}
