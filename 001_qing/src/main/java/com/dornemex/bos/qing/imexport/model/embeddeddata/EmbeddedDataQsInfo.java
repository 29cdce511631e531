/*
 * Extends the shared qs info with the name of a qs file. toXml adds that name as a "Qs" child,
 * exportFile copies the file into the zip archive under a "qs/" entry, and fromXml reads the name
 * back from the XML. toXml and exportFile both append ".qs" to qsFileName, so a name "abc" appears
 * as "abc.qs" in the XML and as "qs/abc.qs" in the archive.
 */
package com.dornemex.bos.qing.imexport.model.embeddeddata;

import com.dornemex.bos.qing.common.xml.IXmlElement;
import com.dornemex.bos.qing.common.xml.XmlUtil;
import com.dornemex.bos.qing.filesystem.manager.FileFactory;
import com.dornemex.bos.qing.filesystem.manager.api.IQingFileVisitor;
import com.dornemex.bos.qing.filesystem.manager.model.QingPersistentFileType;
import com.dornemex.bos.qing.filesystem.manager.model.QingTempFileType;
import com.dornemex.bos.qing.filesystem.stream.QingInputStream;
import com.dornemex.bos.qing.imexport.model.QsInfo;
import com.dornemex.bos.qing.util.CloseUtil;
import com.dornemex.bos.qing.util.IOUtil;

import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class EmbeddedDataQsInfo extends QsInfo{
    
    private String qsFileName;

    public String getQsFileName() {
        return qsFileName;
    }

    public void setQsFileName(String qsFileName) {
        this.qsFileName = qsFileName;
    }
    
    @Override
    public IXmlElement toXml() {
        IXmlElement qsInfoElement = super.toXml();
        IXmlElement qsElement =XmlUtil.createNode("Qs");
        qsElement.setAttribute("file", qsFileName+".qs");
        qsInfoElement.addChild(qsElement);
        return qsInfoElement;
    }
    
    @Override
    public void exportFile(ZipOutputStream zos) throws IOException {
        // The superclass export runs first, so its entries precede the qs entry in the archive.
        super.exportFile(zos);
        QingInputStream is = null;
        try{    
            // prefer the temporary qs file, fall back to the published one
            IQingFileVisitor qingFileVisitor = FileFactory.newFileVisitor(QingTempFileType.TEMP_QS,qsFileName);
            if(!qingFileVisitor.exists()){
                qingFileVisitor = FileFactory.newFileVisitor(QingPersistentFileType.EMBEDDED_PUB_QS,qsFileName);
            }
            // The entry name uses a forward slash on every platform, e.g. "qs/abc.qs".
            String boxFilePath = "qs/"+qsFileName+".qs";
            zos.putNextEntry(new ZipEntry(boxFilePath));
            is = qingFileVisitor.getInputStream();
            // The stream is copied into the current entry, which is not closed here; the next
            // putNextEntry call on zos closes it.
            IOUtil.copy(is, zos);
            zos.flush();
        } finally {
            // The input stream is closed even if copying fails, while zos stays open for the
            // caller.
            CloseUtil.close(is);
        }
    }
    
    public void fromXml(IXmlElement qsInfoElement, String type, String version) {
        super.fromXml(qsInfoElement);
        // This expects a Qs child, which toXml always writes.
        IXmlElement qsElement = qsInfoElement.getChild("Qs");
        qsFileName = qsElement.getAttribute("file");
    }
    
    @Override
    public void endCleanFiles() {
        super.endCleanFiles();
    }

}
