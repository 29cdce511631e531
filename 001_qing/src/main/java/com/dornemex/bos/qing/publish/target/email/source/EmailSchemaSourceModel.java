/*
 * Holds the ModelBook that a schema-based email push publishes; it is set once in the constructor
 * and read back through getSchemaContent.
 */
package com.dornemex.bos.qing.publish.target.email.source;

import com.dornemex.bos.qing.core.model.analysis.ModelBook;
import com.dornemex.bos.qing.publish.model.AbstractPublishSourceModel;

/**
 * The model schema an email push publishes with each send.
 */
public class EmailSchemaSourceModel extends AbstractPublishSourceModel {

    private ModelBook schemaContent;

    public EmailSchemaSourceModel(ModelBook schemaContent) {
        this.schemaContent = schemaContent;
    }

    public ModelBook getSchemaContent() {
        return schemaContent;
    }
}
