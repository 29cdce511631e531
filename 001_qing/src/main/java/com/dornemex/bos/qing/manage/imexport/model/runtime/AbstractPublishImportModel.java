package com.dornemex.bos.qing.manage.imexport.model.runtime;

import com.dornemex.bos.qing.imexport.model.po.AbstractPublishModel;

/**
 * The state of one publish of a theme during import: its publish model as read from the package.
 */
public abstract class AbstractPublishImportModel {

    private AbstractPublishModel publishModel;

    public AbstractPublishModel getPublishModel() {
        return publishModel;
    }

    public void setPublishModel(AbstractPublishModel publishModel) {
        this.publishModel = publishModel;
    }
}
