/*
 * Holds the record of one map carried by a package: id, category, description, name, version and
 * name space. The stored file names come from QingMapFileVO. Resources writes these fields as
 * attributes of a Map element, reads them back the same way, and builds the map's entry paths in
 * the package from the id.
 */
package com.dornemex.bos.qing.imexport.model.resource;

import com.dornemex.bos.qing.imexport.importer.qhf.model.QingMapFileVO;

/**
 * A map carried by a package: its record, plus the names of its stored files that QingMapFileVO
 * holds.
 */
public class QingMap extends QingMapFileVO {

    private String id;
    private String categoryName;
    private String desc;
    private String name;
    /**
     * Kept as text and written unchanged to the version attribute.
     */
    private String version;
    private String nameSpace;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getCategoryName() {
        return categoryName;
    }

    public void setCategoryName(String categoryName) {
        this.categoryName = categoryName;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public String getNameSpace() {
        return nameSpace;
    }

    public void setNameSpace(String nameSpace) {
        this.nameSpace = nameSpace;
    }
}
