/*
 * Links a reference tag to one data source info object and to a list of widget display names. The
 * list starts empty and keeps order and duplicates.
 */
package com.dornemex.bos.qing.imexport.importer.qhf.model.datasourceinfovo;

import java.util.ArrayList;
import java.util.List;

public class DsbRefDataSourceInfoVO {

    private List<String> widgetDisplayNames = new ArrayList<>(10);

    private String refDataSourceTag;

    /**
     * Typed as the base class, so it can hold a GeneralDataSourceInfoVO, an
     * EmbededDataSourceInfoVO or another subclass; callers must check the runtime type before
     * reading subclass fields.
     */
    private AbstractDataSourceInfoVO dataSourceInfoVO;


    public String getRefDataSourceTag() {
        return refDataSourceTag;
    }

    public void setRefDataSourceTag(String refDataSourceTag) {
        this.refDataSourceTag = refDataSourceTag;
    }

    public List<String> getWidgetDisplayNames() {
        return widgetDisplayNames;
    }

    public void setWidgetDisplayNames(List<String> widgetDisplayNames) {
        this.widgetDisplayNames = widgetDisplayNames;
    }

    public AbstractDataSourceInfoVO getDataSourceInfoVO() {
        return dataSourceInfoVO;
    }

    public void setDataSourceInfoVO(AbstractDataSourceInfoVO dataSourceInfoVO) {
        this.dataSourceInfoVO = dataSourceInfoVO;
    }

}
