/*
 * Holds a control key and a filter file reference for a bill source, and moves them between fields
 * and an XML "SourceInfo" node. The filter file itself is written into a zip archive and later
 * deleted through ImExportUtil, both keyed by the filterContent value. toXml and fromXml mirror
 * each other, so an object rebuilt from its own XML gets ctrlKey and filterContent back, while
 * filterInfo takes part in neither.
 */
package com.dornemex.bos.qing.imexport.model.embeddeddata;

import com.dornemex.bos.qing.common.xml.IXmlElement;
import com.dornemex.bos.qing.common.xml.XmlUtil;
import com.dornemex.bos.qing.imexport.util.ImExportUtil;

import java.io.IOException;
import java.util.zip.ZipOutputStream;

public class EmbeddedBillInfoObject {

    private String filterContent;
    private String ctrlKey;
    private byte[] filterInfo;

    public byte[] getFilterInfo() {
        return filterInfo;
    }

    public void setFilterInfo(byte[] filterInfo) {
        this.filterInfo = filterInfo;
    }

    public String getFilterContent() {
        return filterContent;
    }

    public void setFilterContent(String filterContent) {
        this.filterContent = filterContent;
    }

    public String getCtrlKey() {
        return ctrlKey;
    }

    public void setCtrlKey(String ctrlKey) {
        this.ctrlKey = ctrlKey;
    }

    public IXmlElement toXml() {
        IXmlElement billInfoElement = XmlUtil.createNode("SourceInfo");

        IXmlElement ctrlKeyElement = XmlUtil.createNode("CtrlKey");
        ctrlKeyElement.setAttribute("value", getCtrlKey());
        billInfoElement.addChild(ctrlKeyElement);

        IXmlElement filterElement = XmlUtil.createNode("Filter");
        filterElement.setAttribute("file", getFilterContent());
        billInfoElement.addChild(filterElement);
        return billInfoElement;
    }

    public void exportPublishFile(ZipOutputStream zos, String billFilterFilePath, String extension)
            throws IOException {
        // The entry path is plain concatenation with no separator added, so billFilterFilePath
        // "filter/", filterContent "f1" and extension ".xml" give "filter/f1.xml"; the caller must
        // supply any trailing slash.
        String finalFilePath = billFilterFilePath + filterContent + extension;
        ImExportUtil.exportFile(zos, filterContent, finalFilePath);
    }

    public void fromXml(IXmlElement sourceInfoElement) {

        IXmlElement ctrlKeyElement = sourceInfoElement.getChild("CtrlKey");
        // A missing CtrlKey or Filter child leaves that field at its previous value rather than
        // clearing it.
        if (ctrlKeyElement != null) {
            ctrlKey = ctrlKeyElement.getAttribute("value");
        }
        IXmlElement filterElement = sourceInfoElement.getChild("Filter");
        if (filterElement != null) {
            filterContent = filterElement.getAttribute("file");
        }
    }

    public void endCleanPublishFiles() {
        ImExportUtil.deleteExportFile(filterContent);
    }

}
