package com.dornemex.bos.qing.schema.model;

import com.dornemex.bos.qing.core.model.analysis.ModelBook;

/**
 * A schema as the client opens it: its id, source and model book.
 */
public class SchemaContentVO {

    private String schemaId;

    private int source;

    private ModelBook modelBook;

    public void setSchemaId(String schemaId) {
        this.schemaId = schemaId;
    }

    public void setSource(int source) {
        this.source = source;
    }

    public void setModelBook(ModelBook modelBook) {
        this.modelBook = modelBook;
    }
}
