package com.dornemex.bos.qing.manage.imexport.model.runtime;

import com.dornemex.bos.qing.common.ref.model.RefTypeEnum;
import com.dornemex.bos.qing.manage.imexport.model.po.dashboard.AbstractExportRefProperty;
import com.dornemex.bos.qing.manage.imexport.model.po.dashboard.ExportDsbRefProperty;
import com.dornemex.bos.qing.manage.imexport.model.po.dashboard.ExportDsbSchemaProperty;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

/**
 * The state of one dashboard publish during import: its references, the properties of the referenced
 * content per reference type with the temporary files holding that content, and the references to
 * sources this build does not support.
 */
public class DashboardPublishImportModel extends AbstractPublishImportModel {

    private ExportDsbRefProperty dsbRefProperty;

    private Map<RefTypeEnum, List<AbstractExportRefProperty>> contentProperties = new EnumMap<RefTypeEnum, List<AbstractExportRefProperty>>(
            RefTypeEnum.class);

    private Map<RefTypeEnum, List<String>> fileKeys = new EnumMap<RefTypeEnum, List<String>>(RefTypeEnum.class);

    private List<ExportDsbSchemaProperty> unsupportedSourceProperties = new ArrayList<ExportDsbSchemaProperty>();

    public ExportDsbRefProperty getDsbRefProperty() {
        return dsbRefProperty;
    }

    public void setDsbRefProperty(ExportDsbRefProperty dsbRefProperty) {
        this.dsbRefProperty = dsbRefProperty;
    }

    public List<AbstractExportRefProperty> getContentProperties(RefTypeEnum refType) {
        return contentProperties.get(refType);
    }

    public void setContentProperties(RefTypeEnum refType, List<AbstractExportRefProperty> properties) {
        contentProperties.put(refType, properties);
    }

    /**
     * The temporary files of the content, in the order of the content properties.
     */
    public List<String> getFileKeys(RefTypeEnum refType) {
        return fileKeys.get(refType);
    }

    public void setFileKeys(RefTypeEnum refType, List<String> keys) {
        fileKeys.put(refType, keys);
    }

    public List<ExportDsbSchemaProperty> getUnsupportedSourceProperties() {
        return unsupportedSourceProperties;
    }
}
