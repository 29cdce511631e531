/*
 * A plain holder that the extraction fills through setters and reads through getters. It does no
 * checks, so any field may be null. The setters keep the very map instances they are given, so
 * changes made through a caller's map show up here too.
 */
package com.dornemex.bos.qing.subject.model;

import com.dornemex.bos.qing.data.model.designtime.AbstractEntity;
import com.dornemex.bos.qing.data.model.designtime.AbstractSource;
import com.dornemex.bos.qing.data.model.designtime.Box;

import java.util.Map;

/**
 * A subject as one entity's extraction sees it: its box, id and owner, and its sources and
 * entities by name.
 */
public class SubjectBO {

    private Box box;
    private String themeID;
    private String ownerId;
    private Map<String, AbstractSource> sourcesMap;
    /**
     * Entities keyed by name, next to the sources map, so one lookup by name finds an entity
     * without walking the box.
     */
    private Map<String, AbstractEntity> entityNamesMap;

    public Box getBox() {
        return box;
    }

    public void setBox(Box box) {
        this.box = box;
    }

    public String getThemeID() {
        return themeID;
    }

    public void setThemeID(String themeID) {
        this.themeID = themeID;
    }

    public String getOwnerId() {
        return ownerId;
    }

    public void setOwnerId(String ownerId) {
        this.ownerId = ownerId;
    }

    public Map<String, AbstractSource> getSourcesMap() {
        return sourcesMap;
    }

    public void setSourcesMap(Map<String, AbstractSource> sourcesMap) {
        this.sourcesMap = sourcesMap;
    }

    public Map<String, AbstractEntity> getEntityNamesMap() {
        return entityNamesMap;
    }

    public void setEntityNamesMap(Map<String, AbstractEntity> entityNamesMap) {
        this.entityNamesMap = entityNamesMap;
    }
}
