package com.dornemex.bos.qing.manage.imexport.model.runtime;

import com.dornemex.bos.qing.manage.imexport.model.po.subject.ExportSchemaProperty;

/**
 * The state of one subject schema during import: its properties as read from the package.
 */
public class SubjectSchemaImportModel {

    private ExportSchemaProperty schemaProperty;

    public ExportSchemaProperty getSchemaProperty() {
        return schemaProperty;
    }

    public void setSchemaProperty(ExportSchemaProperty schemaProperty) {
        this.schemaProperty = schemaProperty;
    }
}
