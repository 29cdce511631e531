package com.dornemex.bos.qing.publish.model;

import com.dornemex.bos.qing.core.model.analysis.ModelBook;
import com.dornemex.bos.qing.schema.model.SchemaAttrVO;

/**
 * A publish source that is an analysis model schema: the model book and what the schema is.
 */
public class PublishSchemaModel extends AbstractPublishSourceModel {

    private SchemaAttrVO schemaAttr;

    private ModelBook schemaContent;

    public SchemaAttrVO getSchemaAttr() {
        return schemaAttr;
    }

    public void setSchemaAttr(SchemaAttrVO schemaAttr) {
        this.schemaAttr = schemaAttr;
    }

    public ModelBook getSchemaContent() {
        return schemaContent;
    }

    public void setSchemaContent(ModelBook schemaContent) {
        this.schemaContent = schemaContent;
    }
}
