package com.dornemex.bos.qing.data.model.designtime.source;

import com.dornemex.bos.qing.common.xml.IXmlElement;
import com.dornemex.bos.qing.data.model.designtime.AbstractSource;

/**
 * The host platform's business data: its entities (forms) are read through the host's business
 * data service, as the user may view them.
 */
public class BizSource extends AbstractSource {

    public static final String TYPE = "biz";

    @Override
    public String getType() {
        return TYPE;
    }

    /**
     * The host has one body of business data, so every business source is the same source.
     */
    @Override
    protected String getIdentity() {
        return TYPE;
    }

    @Override
    public AbstractSource cloneUserRecentUsedSource() {
        BizSource copy = new BizSource();
        copy.setName(getName());
        return copy;
    }

    @Override
    protected void writeXml(IXmlElement node) {
    }

    @Override
    protected void readXml(IXmlElement node) {
    }
}
