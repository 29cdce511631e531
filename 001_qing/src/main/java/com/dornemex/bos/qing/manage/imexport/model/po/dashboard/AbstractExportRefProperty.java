/*
 * Base for export reference properties. It holds the uid, reference type and namespace that
 * subclasses use, and each subclass writes itself to an XML element tree with toXml and restores
 * its fields from such a tree with fromXml.
 */
package com.dornemex.bos.qing.manage.imexport.model.po.dashboard;

import com.dornemex.bos.qing.common.xml.IXmlElement;
import com.dornemex.bos.qing.data.exception.ModelParseException;

public abstract class AbstractExportRefProperty {

    protected String uid;

    protected String refType;

    protected String nameSpace;

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getRefType() {
        return refType;
    }

    public void setRefType(String refType) {
        this.refType = refType;
    }

    public String getNameSpace() {
        return nameSpace;
    }

    public void setNameSpace(String nameSpace) {
        this.nameSpace = nameSpace;
    }

    /**
     * The shown subclasses wrap their own element in a Data root and write these protected fields
     * onto it directly.
     */
    public abstract IXmlElement toXml();

    /**
     * Expected to read back the tree that toXml produced, reassigning the inherited fields as well
     * as the subclass's own.
     */
    public abstract void fromXml(IXmlElement element) throws ModelParseException;
}
