/*
 * Holds what an import reads from the package for one subject publish: the list of its data file
 * properties and its single schema property. The publish model itself sits in the inherited field.
 * Both fields here start null until set.
 */
package com.dornemex.bos.qing.manage.imexport.model.runtime;

import com.dornemex.bos.qing.manage.imexport.model.po.subject.ExportPublishQsFileProperty;
import com.dornemex.bos.qing.manage.imexport.model.po.subject.ExportPublishSchemaProperty;

import java.util.List;

/**
 * The state of one subject publish during import: its carried data files and its schema.
 */
public class SubjectPublishImportModel extends AbstractPublishImportModel {

    /**
     * The setter stores the caller's list reference, so later changes the caller makes to that
     * list show through the getter.
     */
    private List<ExportPublishQsFileProperty> publishQsFileProperties;

    private ExportPublishSchemaProperty publishSchemaProperty;

    public List<ExportPublishQsFileProperty> getPublishQsFileProperties() {
        return publishQsFileProperties;
    }

    public void setPublishQsFileProperties(List<ExportPublishQsFileProperty> publishQsFileProperties) {
        this.publishQsFileProperties = publishQsFileProperties;
    }

    public ExportPublishSchemaProperty getPublishSchemaProperty() {
        return publishSchemaProperty;
    }

    public void setPublishSchemaProperty(ExportPublishSchemaProperty publishSchemaProperty) {
        this.publishSchemaProperty = publishSchemaProperty;
    }
}
