package com.dornemex.bos.qing.core.model.meta;

/**
 * A field of a table of a model's data description: its own name and display name (without the
 * table's), its data type, and whether the user created it in the model.
 */
public class MetaField {

    private String pureName;

    private String pureDisplayName;

    private DataType dataType;

    private boolean userCreated;

    public String getPureName() {
        return pureName;
    }

    public void setPureName(String pureName) {
        this.pureName = pureName;
    }

    public String getPureDisplayName() {
        return pureDisplayName;
    }

    public void setPureDisplayName(String pureDisplayName) {
        this.pureDisplayName = pureDisplayName;
    }

    public DataType getDataType() {
        return dataType;
    }

    public void setDataType(DataType dataType) {
        this.dataType = dataType;
    }

    public boolean isUserCreated() {
        return userCreated;
    }

    public void setUserCreated(boolean userCreated) {
        this.userCreated = userCreated;
    }
}
