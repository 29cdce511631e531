package com.dornemex.bos.qing.linkage;

import com.dornemex.bos.qing.data.domain.source.biz.BizSourceDomain;
import com.dornemex.bos.qing.data.model.designtime.AbstractSource;
import com.dornemex.bos.qing.data.model.designtime.source.BizSource;

/**
 * Gives the linkage supporter of a source's kind.
 */
public class LinkageSourceDomainFactory {

    /**
     * Null for a source whose rows link to nothing, and for no source.
     */
    public static ILinkageSourceSupporter getLinkageSourceDomain(AbstractSource source) {
        if (source instanceof BizSource) {
            return new BizSourceDomain();
        }
        return null;
    }
}
