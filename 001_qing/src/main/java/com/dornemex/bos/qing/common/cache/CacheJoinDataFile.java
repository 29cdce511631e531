package com.dornemex.bos.qing.common.cache;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * The data files holding the joined rows of a set of entities, cached for a data source.
 */
public class CacheJoinDataFile {

    private Set<String> keys;
    private List<String> names = new ArrayList<String>();

    public Set<String> getKeys() {
        return keys;
    }

    public void setKeys(Set<String> keys) {
        this.keys = keys;
    }

    public void addFileName(String name) {
        names.add(name);
    }

    public String[] getNames() {
        return names.toArray(new String[names.size()]);
    }
}
