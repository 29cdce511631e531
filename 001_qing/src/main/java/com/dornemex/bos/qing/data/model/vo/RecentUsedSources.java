package com.dornemex.bos.qing.data.model.vo;

import com.dornemex.bos.qing.data.model.designtime.AbstractSource;

import java.util.List;

/**
 * A user's recently used sources, newest first, and whether more exist than the short list shows.
 */
public class RecentUsedSources {

    private List<AbstractSource> sources;

    private boolean showMoreFlag;

    public List<AbstractSource> getSources() {
        return sources;
    }

    public void setSources(List<AbstractSource> sources) {
        this.sources = sources;
    }

    public boolean isShowMoreFlag() {
        return showMoreFlag;
    }

    public void setShowMoreFlag(boolean showMoreFlag) {
        this.showMoreFlag = showMoreFlag;
    }
}
