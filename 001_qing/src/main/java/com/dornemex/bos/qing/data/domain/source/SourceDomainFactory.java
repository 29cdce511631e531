package com.dornemex.bos.qing.data.domain.source;

import com.dornemex.bos.qing.data.domain.source.biz.BizSourceDomain;
import com.dornemex.bos.qing.data.exception.UnSupportDataSourceException;
import com.dornemex.bos.qing.data.model.designtime.AbstractSource;
import com.dornemex.bos.qing.data.model.designtime.source.BizSource;

/**
 * Gives the domain of a source's kind.
 */
public class SourceDomainFactory {

    /**
     * Throws for a source this server cannot read, including a missing one.
     */
    public static AbstractDataSourceDomain<?> getSourceDomain(AbstractSource source) throws UnSupportDataSourceException {
        if (source instanceof BizSource) {
            return new BizSourceDomain();
        }
        throw new UnSupportDataSourceException("Unsupported source: " + (source == null ? null : source.getType()));
    }
}
