/*
 * A source backed by one stored file; its fileUrl is the only state it adds and the only value it
 * writes to or reads from XML.
 */
package com.dornemex.bos.qing.data.model.designtime.source;

import com.dornemex.bos.qing.common.xml.IXmlElement;
import com.dornemex.bos.qing.data.model.designtime.AbstractSource;

/**
 * A source that reads an uploaded file (e.g. Excel or CSV) kept in the file store.
 */
public class FileSource extends AbstractSource implements IFileSavable {

    public static final String TYPE = "file";

    private String fileUrl;

    @Override
    public String getType() {
        return TYPE;
    }

    @Override
    public String getFileUrl() {
        return fileUrl;
    }

    public void setFileUrl(String fileUrl) {
        this.fileUrl = fileUrl;
    }

    @Override
    protected String getIdentity() {
        // The identity is the stored file's name, whereas BizSource returns one constant for every
        // instance.
        return fileUrl;
    }

    @Override
    public AbstractSource cloneUserRecentUsedSource() {
        // The copy takes over the name and the stored file.
        FileSource copy = new FileSource();
        copy.setName(getName());
        copy.setFileUrl(fileUrl);
        return copy;
    }

    @Override
    protected void writeXml(IXmlElement node) {
        // A null fileUrl is left out of the element rather than written as an attribute.
        if (fileUrl != null) {
            node.setAttribute("fileUrl", fileUrl);
        }
    }

    @Override
    protected void readXml(IXmlElement node) {
        fileUrl = node.getAttribute("fileUrl");
    }
}
