package com.dornemex.bos.qing.data.model.vo;

import com.dornemex.bos.qing.data.model.designtime.AbstractSource;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * A list of sources as the designer sends or receives it, e.g. the sources of the subject being
 * edited.
 */
public class Sources {

    private List<AbstractSource> sources;

    public List<AbstractSource> getSources() {
        return sources;
    }

    public void setSources(List<AbstractSource> sources) {
        this.sources = sources;
    }

    /**
     * The hash codes of the sources; empty when there are none.
     */
    public Set<String> getSourceHashCodeSet() {
        Set<String> hashCodes = new HashSet<String>();
        if (sources != null) {
            for (AbstractSource source : sources) {
                hashCodes.add(source.getSourceHashCode());
            }
        }
        return hashCodes;
    }
}
