/*
 * Plain holder of one map group's id, name and name space, with no checks in its setters.
 */
package com.dornemex.bos.qing.map.model;

/**
 * A group (folder) of the map library: id, name and name space.
 */
public class MapGroupVO {

    /**
     * When the import creates a group, it fills this from the executor's genUUID and sets the name
     * space to a code rather than a name.
     */
    private String mapGroupId;

    private String mapGroupName;

    private String nameSpace;

    public String getMapGroupId() {
        return mapGroupId;
    }

    public void setMapGroupId(String mapGroupId) {
        this.mapGroupId = mapGroupId;
    }

    public String getMapGroupName() {
        return mapGroupName;
    }

    public void setMapGroupName(String mapGroupName) {
        this.mapGroupName = mapGroupName;
    }

    public String getNameSpace() {
        return nameSpace;
    }

    public void setNameSpace(String nameSpace) {
        this.nameSpace = nameSpace;
    }
}
