/*
 * A data source whose only own state is the package tag. The tag is its identity value and its
 * single XML attribute, and through getTag it is the key QHFSourceDomain uses to load the package
 * subject's model.
 */
package com.dornemex.bos.qing.imexport.importer.qhf.domain.dm;

import com.dornemex.bos.qing.common.xml.IXmlElement;
import com.dornemex.bos.qing.data.model.designtime.AbstractSource;

/**
 * The data source of a subject in an imported package, named by the package's tag.
 */
public class QHFSource extends AbstractSource {

    /**
     * The type key that getType returns for every instance.
     */
    public static final String TYPE = "qhf";

    private String tag;

    public QHFSource(String tag) {
        this.tag = tag;
    }

    public String getTag() {
        return tag;
    }

    @Override
    public String getType() {
        return TYPE;
    }

    @Override
    protected String getIdentity() {
        // The tag alone is the identity value, so two sources with the same tag share it.
        return tag;
    }

    @Override
    public AbstractSource cloneUserRecentUsedSource() {
        // Only the tag and the name are set on the copy.
        QHFSource copy = new QHFSource(tag);
        copy.setName(getName());
        return copy;
    }

    @Override
    protected void writeXml(IXmlElement node) {
        node.setAttribute("tag", tag);
    }

    @Override
    protected void readXml(IXmlElement node) {
        tag = node.getAttribute("tag");
    }
}
