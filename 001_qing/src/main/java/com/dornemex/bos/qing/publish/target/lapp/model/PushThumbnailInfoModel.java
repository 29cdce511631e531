/*
 * A plain bean for one row: its id, the push config it belongs to, and six integer placement
 * values. Every field has a getter and setter, and no method checks a value or relates one to
 * another.
 */
package com.dornemex.bos.qing.publish.target.lapp.model;

/**
 * How the thumbnail of a push config is cut from its card, a row of T_QING_PUSH_THUMBNAIL_INFO.
 */
public class PushThumbnailInfoModel {

    private String id;

    /**
     * Ties the row to a push config, the same config id a push record carries.
     */
    private String configId;

    /**
     * These four ape values and the two sco values are stored as given; no method checks their
     * sign or range, so a negative or zero value passes through. As ints they read 0 until set, so
     * an unset value looks the same as a stored 0.
     */
    private int apeWidth;

    private int apeHeight;

    private int apeTop;

    private int apeLeft;

    private int scoTop;

    private int scoLeft;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getConfigId() {
        return configId;
    }

    public void setConfigId(String configId) {
        this.configId = configId;
    }

    public int getApeWidth() {
        return apeWidth;
    }

    public void setApeWidth(int apeWidth) {
        this.apeWidth = apeWidth;
    }

    public int getApeHeight() {
        return apeHeight;
    }

    public void setApeHeight(int apeHeight) {
        this.apeHeight = apeHeight;
    }

    public int getApeTop() {
        return apeTop;
    }

    public void setApeTop(int apeTop) {
        this.apeTop = apeTop;
    }

    public int getApeLeft() {
        return apeLeft;
    }

    public void setApeLeft(int apeLeft) {
        this.apeLeft = apeLeft;
    }

    public int getScoTop() {
        return scoTop;
    }

    public void setScoTop(int scoTop) {
        this.scoTop = scoTop;
    }

    public int getScoLeft() {
        return scoLeft;
    }

    public void setScoLeft(int scoLeft) {
        this.scoLeft = scoLeft;
    }
}
