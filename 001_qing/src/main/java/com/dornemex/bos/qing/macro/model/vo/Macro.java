/*
 * Plain holder of one T_QING_MACRO row, with no checks in its setters.
 */
package com.dornemex.bos.qing.macro.model.vo;

import com.dornemex.bos.qing.macro.model.MacroType;

/**
 * A common macro: its id, the uid models refer to it by, its name, type and content.
 */
public class Macro {

    /**
     * Row id, set by AbstractMacroDomain on insert and used to find the row on update.
     */
    private String fid;
    /**
     * Uid and name must each be unique among stored macros; AbstractMacroDomain checks both before
     * saving.
     */
    private String uid;
    private String name;
    private MacroType type;
    private String content;

    public String getFid() {
        return fid;
    }

    public void setFid(String fid) {
        this.fid = fid;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public MacroType getType() {
        return type;
    }

    public void setType(MacroType type) {
        this.type = type;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }
}
