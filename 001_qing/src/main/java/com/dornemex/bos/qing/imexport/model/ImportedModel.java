/*
 * Session-cacheable, serializable record of an import: a tag, its PackageMeta and a
 * string-to-string temp file map. The cache key is a fixed prefix plus the tag, so each tag maps
 * to one cache entry. toJson encodes the whole object with JsonUtil, and fromJson builds a new
 * ImportedModel through ImportedModelDecoder instead of filling this one.
 */
package com.dornemex.bos.qing.imexport.model;

import com.dornemex.bos.qing.common.cache.ISessionCacheable;
import com.dornemex.bos.qing.util.JsonUtil;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class ImportedModel implements ISessionCacheable, Serializable {
    private static final long serialVersionUID = 7242114978874377376L;

    private static String KEY = "qing.import.model.";

    private String tag;
    private PackageMeta packageMeta;

    private Map<String, String> tempFileMap = new HashMap<String, String>();

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public PackageMeta getPackageMeta() {
        return packageMeta;
    }

    public void setPackageMeta(PackageMeta packageMeta) {
        this.packageMeta = packageMeta;
    }

    public Map<String, String> getTempFileMap() {
        return tempFileMap;
    }

    public void setTempFileMap(Map<String, String> tempFileMap) {
        this.tempFileMap = tempFileMap;
    }

    public String getCacheKey() {
        return getCacheKey(tag);
    }

    /**
     * Static so a cached model can be looked up from its tag alone; tag "abc" gives
     * "qing.import.model.abc", and a null tag gives "qing.import.model.null".
     */
    public static String getCacheKey(String tag) {
        return KEY + tag;
    }

    public int getTimeoutSeconds() {
        return 0;
    }

    public String toJson() {
        return JsonUtil.encodeToString(this);
    }

    @Override
    public ISessionCacheable fromJson(String json) {
        return ImportedModelDecoder.decode(json, ImportedModel.class);
    }
}
