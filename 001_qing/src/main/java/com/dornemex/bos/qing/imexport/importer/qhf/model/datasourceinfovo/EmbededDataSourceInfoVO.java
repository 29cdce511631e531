/*
 * Adds an EmbeddedDataInfo to the general data source info and its trace spans; the field stays
 * null until set.
 */
package com.dornemex.bos.qing.imexport.importer.qhf.model.datasourceinfovo;

import com.dornemex.bos.qing.imexport.model.embeddeddata.EmbeddedDataInfo;

public class EmbededDataSourceInfoVO extends GeneralDataSourceInfoVO {

    private EmbeddedDataInfo embeddedDataInfo;


    public EmbeddedDataInfo getEmbeddedDataInfo() {
        return embeddedDataInfo;
    }

    public void setEmbeddedDataInfo(EmbeddedDataInfo embeddedDataInfo) {
        this.embeddedDataInfo = embeddedDataInfo;
    }
}
