package com.dornemex.bos.qing.common.ref.model;

/**
 * The full path of a referenced object as stored in JSON: its name space, group and name.
 */
public class PathModel {

    private String nameSpace;

    private String groupName;

    private String name;

    public String getNameSpace() {
        return nameSpace;
    }

    public String getGroupName() {
        return groupName;
    }

    public String getName() {
        return name;
    }
}
