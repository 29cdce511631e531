package com.dornemex.bos.qing.common.ref.model;

/**
 * The full path of a referenced object as stored in JSON: its name space, group and name.
 */
public class PathModel {

    private String nameSpace;

    private String groupName;

    private String name;

    public PathModel() {
    }

    public PathModel(String nameSpace, String groupName, String name) {
        this.nameSpace = nameSpace;
        this.groupName = groupName;
        this.name = name;
    }

    public String getNameSpace() {
        return nameSpace;
    }

    /**
     * The name space in the form a path carries, e.g. "$user$".
     */
    public String getNameSpaceWithSign() {
        return "$" + nameSpace + "$";
    }

    public String getGroupName() {
        return groupName;
    }

    public String getName() {
        return name;
    }
}
