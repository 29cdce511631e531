/*
 * Collects file names by kind: qs, ds, picture, card thumbnail and lapp thumbnail names are kept
 * as sets, and map files as a list of QingMapFileVO entries. Every collection starts empty, so
 * callers can add straight to a getter's result without a null check. Getters hand back the live
 * collection held in the field, and setters replace that collection with whatever is passed, null
 * included.
 */
package com.dornemex.bos.qing.imexport.importer.qhf.model;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class FileInfoVO {

    /**
     * A set keeps one copy of each name, so adding "a.png" twice leaves one entry; 16 is only the
     * initial capacity hint.
     */
    private Set<String> qsFileNames = new HashSet<>(16);

    private Set<String> dsFileNames = new HashSet<>(16);

    /**
     * A list, so insertion order and repeated entries are kept as added.
     */
    private List<QingMapFileVO> qingMapFileVOs = new ArrayList<>(10);

    private Set<String> pictureFileNames = new HashSet<>(16);

    private Set<String> cardThumbnailFileNames = new HashSet<>(16);

    private Set<String> lappThumbnailFileNames = new HashSet<>(16);


    public Set<String> getQsFileNames() {
        return qsFileNames;
    }

    public void setQsFileNames(Set<String> qsFileNames) {
        this.qsFileNames = qsFileNames;
    }

    public Set<String> getDsFileNames() {
        return dsFileNames;
    }

    public void setDsFileNames(Set<String> dsFileNames) {
        this.dsFileNames = dsFileNames;
    }

    public List<QingMapFileVO> getQingMapFileVOs() {
        return qingMapFileVOs;
    }

    public void setQingMapFileVOs(List<QingMapFileVO> qingMapFileVOs) {
        this.qingMapFileVOs = qingMapFileVOs;
    }

    public Set<String> getPictureFileNames() {
        return pictureFileNames;
    }

    public void setPictureFileNames(Set<String> pictureFileNames) {
        this.pictureFileNames = pictureFileNames;
    }

    public Set<String> getCardThumbnailFileNames() {
        return cardThumbnailFileNames;
    }

    public void setCardThumbnailFileNames(Set<String> cardThumbnailFileNames) {
        this.cardThumbnailFileNames = cardThumbnailFileNames;
    }

    public Set<String> getLappThumbnailFileNames() {
        return lappThumbnailFileNames;
    }

    public void setLappThumbnailFileNames(Set<String> lappThumbnailFileNames) {
        this.lappThumbnailFileNames = lappThumbnailFileNames;
    }
}
