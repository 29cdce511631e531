/*
 * Holds one thumbnail record as plain mutable state: four string ids, six int geometry values and
 * references to a Schedule and a ModelBook, each read and written only through its own getter and
 * setter. No method checks or derives anything, so callers may fill the fields in any order. A
 * field that is never set keeps the Java default: null for the ids and objects, 0 for the ints.
 */
package com.dornemex.bos.qing.publish.thumbnail.model;

import com.dornemex.bos.qing.core.model.analysis.ModelBook;
import com.dornemex.bos.qing.schedule.model.Schedule;

/**
 * The thumbnail of a published dashboard in the light app: the visible part of the dashboard
 * (aperture and scroll), its own schema copy and the schedule that refreshes it.
 */
public class ThumbnailInfo {

    /**
     * Null until setId is called; nothing in this class generates a value for it.
     */
    private String id;

    private String publishId;

    private String analysisId;

    private String schemaId;

    /**
     * The four aperture ints and the two scroll ints accept any int, negatives included, because
     * no setter checks them.
     */
    private int apertureLeft;

    private int apertureTop;

    private int apertureWidth;

    private int apertureHeight;

    private int scrollLeft;

    private int scrollTop;

    /**
     * Kept by reference: setSchedule and setModelBook store the object passed in, so later changes
     * to that object show through the getter.
     */
    private Schedule schedule;

    private ModelBook modelBook;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getPublishId() {
        return publishId;
    }

    public void setPublishId(String publishId) {
        this.publishId = publishId;
    }

    public String getAnalysisId() {
        return analysisId;
    }

    public void setAnalysisId(String analysisId) {
        this.analysisId = analysisId;
    }

    public String getSchemaId() {
        return schemaId;
    }

    public void setSchemaId(String schemaId) {
        this.schemaId = schemaId;
    }

    public int getApertureLeft() {
        return apertureLeft;
    }

    public void setApertureLeft(int apertureLeft) {
        this.apertureLeft = apertureLeft;
    }

    public int getApertureTop() {
        return apertureTop;
    }

    public void setApertureTop(int apertureTop) {
        this.apertureTop = apertureTop;
    }

    public int getApertureWidth() {
        return apertureWidth;
    }

    public void setApertureWidth(int apertureWidth) {
        this.apertureWidth = apertureWidth;
    }

    public int getApertureHeight() {
        return apertureHeight;
    }

    public void setApertureHeight(int apertureHeight) {
        this.apertureHeight = apertureHeight;
    }

    public int getScrollLeft() {
        return scrollLeft;
    }

    public void setScrollLeft(int scrollLeft) {
        this.scrollLeft = scrollLeft;
    }

    public int getScrollTop() {
        return scrollTop;
    }

    public void setScrollTop(int scrollTop) {
        this.scrollTop = scrollTop;
    }

    public Schedule getSchedule() {
        return schedule;
    }

    public void setSchedule(Schedule schedule) {
        this.schedule = schedule;
    }

    public ModelBook getModelBook() {
        return modelBook;
    }

    public void setModelBook(ModelBook modelBook) {
        this.modelBook = modelBook;
    }
}
