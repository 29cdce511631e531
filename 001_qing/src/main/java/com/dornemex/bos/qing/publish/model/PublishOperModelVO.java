package com.dornemex.bos.qing.publish.model;

import java.util.Map;

/**
 * The operations denied on a publish, as summed no-operation values per type.
 */
public class PublishOperModelVO {

    private Map<String, Integer> noOperValueMap;

    public Map<String, Integer> getNoOperValueMap() {
        return noOperValueMap;
    }

    public void setNoOperValueMap(Map<String, Integer> noOperValueMap) {
        this.noOperValueMap = noOperValueMap;
    }
}
