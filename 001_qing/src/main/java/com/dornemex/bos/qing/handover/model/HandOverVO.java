/*
 * Carries one row of the handover listing as plain strings and orders rows by a fixed list of
 * twelve keys. compareTo, equals and hashCode all read the same keys() array, so ordering,
 * equality and hashing always agree.
 */
package com.dornemex.bos.qing.handover.model;

import java.util.Arrays;

/**
 * One item a user can hand over: a source (theme, publish or embedded source) with, when it has
 * one, a publish or push config of it. Items sort by source, the source's own item first.
 */
public class HandOverVO implements Comparable<HandOverVO> {

    private String sourceId;
    private String sourceName;
    private String sourcePathName;
    private String sourcePathId;
    private String sourceType;
    private String sourceCreatorId;
    private String pubSourceType;
    private String pubName;
    private String publishToType;
    private String pubType;
    private String pubPath;
    private String pubId;

    public String getSourceId() {
        return sourceId;
    }

    public void setSourceId(String sourceId) {
        this.sourceId = sourceId;
    }

    public String getSourceName() {
        return sourceName;
    }

    public void setSourceName(String sourceName) {
        this.sourceName = sourceName;
    }

    public String getSourcePathName() {
        return sourcePathName;
    }

    public void setSourcePathName(String sourcePathName) {
        this.sourcePathName = sourcePathName;
    }

    public String getSourcePathId() {
        return sourcePathId;
    }

    public void setSourcePathId(String sourcePathId) {
        this.sourcePathId = sourcePathId;
    }

    public String getSourceType() {
        return sourceType;
    }

    public void setSourceType(String sourceType) {
        this.sourceType = sourceType;
    }

    public String getSourceCreatorId() {
        return sourceCreatorId;
    }

    public void setSourceCreatorId(String sourceCreatorId) {
        this.sourceCreatorId = sourceCreatorId;
    }

    public String getPubSourceType() {
        return pubSourceType;
    }

    public void setPubSourceType(String pubSourceType) {
        this.pubSourceType = pubSourceType;
    }

    public void setPubName(String pubName) {
        this.pubName = pubName;
    }

    public String getPublishToType() {
        return publishToType;
    }

    public void setPublishToType(String publishToType) {
        this.publishToType = publishToType;
    }

    public String getPubType() {
        return pubType;
    }

    public void setPubType(String pubType) {
        this.pubType = pubType;
    }

    public String getPubPath() {
        return pubPath;
    }

    public void setPubPath(String pubPath) {
        this.pubPath = pubPath;
    }

    public String getPubId() {
        return pubId;
    }

    public void setPubId(String pubId) {
        this.pubId = pubId;
    }

    /**
     * The array order is the sort order, with earlier keys deciding first. Every field has to be
     * listed here, or two items that differ only in a left-out field would compare equal and share
     * a hash.
     */
    private String[] keys() {
        return new String[] { sourceType, sourceId, sourceCreatorId, pubType, publishToType, pubId, pubPath, pubSourceType,
                pubName, sourceName, sourcePathId, sourcePathName };
    }

    /**
     * By source type, source id and creator, then publish type, target type and publish id; a
     * missing value sorts first, so the source's own item precedes its publishes and pushes.
     */
    public int compareTo(HandOverVO other) {
        String[] keys = keys();
        String[] otherKeys = other.keys();
        // Walks both arrays in step and returns at the first key that differs.
        for (int i = 0; i < keys.length; i++) {
            // Null is handled first because String.compareTo cannot take null; two nulls count as
            // equal and the loop moves on.
            if (keys[i] == null || otherKeys[i] == null) {
                if (keys[i] != otherKeys[i]) {
                    // Exactly one side is null here, and the null side sorts first. Example: two
                    // items share sourceType "0", sourceId and creator, one with pubType null and
                    // one with "PUBLISH"; the fourth key returns -1, so the source's own item
                    // comes first.
                    return keys[i] == null ? -1 : 1;
                }
            } else if (!keys[i].equals(otherKeys[i])) {
                // Plain lexicographic String order, so the source type codes "0" to "3" sort as
                // subject, dashboard, bill, publish.
                return keys[i].compareTo(otherKeys[i]);
            }
        }
        return 0;
    }

    @Override
    public boolean equals(Object obj) {
        // Equal exactly when compareTo returns 0, so a sorted set and a hash set treat the same
        // items as duplicates.
        return obj instanceof HandOverVO && compareTo((HandOverVO) obj) == 0;
    }

    @Override
    public int hashCode() {
        // Hashes the same array compareTo reads, so equal items always hash equal.
        return Arrays.hashCode(keys());
    }
}
