/*
 * Plain holder of one library map, with no checks or conversions in its accessors.
 */
package com.dornemex.bos.qing.map.model;

/**
 * A map of the library: id, name, description, name space, type, version, group, creation date.
 */
public class MapVO {

    private String mapId;

    private String mapName;

    private String mapDescription;

    /**
     * Holds either a code or a name; code that needs the code resolves it, as the import does,
     * through NameSpace.getNameSpace(...).getCode().
     */
    private String nameSpace;

    private MapType mapType;

    private String version;

    /**
     * The map's group is referenced both by name and by id, and nothing here keeps the two in
     * step. The import tries the id first and uses the name only when the id finds no match.
     */
    private String mapGroupName;

    private String mapGroupId;

    /**
     * Held as text, whereas map content keeps its dates as Date objects.
     */
    private String createDate;

    public String getMapId() {
        return mapId;
    }

    public void setMapId(String mapId) {
        this.mapId = mapId;
    }

    public String getMapName() {
        return mapName;
    }

    public void setMapName(String mapName) {
        this.mapName = mapName;
    }

    public String getMapDescription() {
        return mapDescription;
    }

    public void setMapDescription(String mapDescription) {
        this.mapDescription = mapDescription;
    }

    /**
     * The name space's code or name.
     */
    public String getNameSpace() {
        return nameSpace;
    }

    public void setNameSpace(String nameSpace) {
        this.nameSpace = nameSpace;
    }

    public MapType getMapType() {
        return mapType;
    }

    public void setMapType(MapType mapType) {
        this.mapType = mapType;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public String getMapGroupName() {
        return mapGroupName;
    }

    public void setMapGroupName(String mapGroupName) {
        this.mapGroupName = mapGroupName;
    }

    public String getMapGroupId() {
        return mapGroupId;
    }

    public void setMapGroupId(String mapGroupId) {
        this.mapGroupId = mapGroupId;
    }

    public String getCreateDate() {
        return createDate;
    }

    public void setCreateDate(String createDate) {
        this.createDate = createDate;
    }
}
