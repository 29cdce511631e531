/*
 * Extends the base QS information with a map from entity name to QS file name, which toXml writes
 * as Qs child elements and fromXml reads back. exportFile copies each listed file into the zip
 * under a qs folder, taking the temporary copy when it exists and the persistent data-modeling
 * copy otherwise.
 */
package com.dornemex.bos.qing.imexport.model.subject;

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
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * 业务主题的QS信息类。
 *
 */
public class SubjectQsInfo extends QsInfo {
    // qs信息(entityname -> fileName)
    private Map<String, String> qs = new HashMap<String, String>();

    public Map<String, String> getQs() {
        return qs;
    }

    public void setQs(Map<String, String> qs) {
        this.qs = qs;
    }
    
    public IXmlElement toXml() {
        IXmlElement qsInfoElement = super.toXml();
        for (Map.Entry<String, String> entry : qs.entrySet()) {
            IXmlElement qsElement = XmlUtil.createNode("Qs");
            qsElement.setAttribute("entityName", entry.getKey());
            // The stored name gets the .qs suffix here, so an entry mapped to abc is written as
            // file abc.qs.
            qsElement.setAttribute("file", entry.getValue() + ".qs");
            qsInfoElement.addChild(qsElement);
        }
        return qsInfoElement;
    }

    public void fromXml(IXmlElement qsInfoElement, String type, String version) {
        super.fromXml(qsInfoElement);

        // Entries are added to the existing map, and a repeated entityName keeps the file of the
        // last Qs element read.
        List<IXmlElement> elementList = qsInfoElement.searchChildren("Qs");
        for (IXmlElement qsElement : elementList) {
            qs.put(qsElement.getAttribute("entityName"), qsElement.getAttribute("file"));
        }
    }

    public void exportFile(ZipOutputStream zos) throws IOException {
        super.exportFile(zos);

        for (Map.Entry<String, String> entry : qs.entrySet()) {
            QingInputStream is = null;
            try {
                String fileName = entry.getValue();
                
                // 临时区优先
                IQingFileVisitor qingFileVisitor = FileFactory.newFileVisitor(QingTempFileType.TEMP_QS, fileName);
                if (!qingFileVisitor.exists()) {
                    // Falls back to the persistent data-modeling area when no temporary file of
                    // that name exists.
                    qingFileVisitor = FileFactory.newFileVisitor(QingPersistentFileType.DATAMODELING_QS, fileName);
                }

                String boxFilePath = "qs/" + fileName + ".qs";
                // The zip entry must be opened before copying so the bytes land in it; the next
                // putNextEntry call closes it.
                zos.putNextEntry(new ZipEntry(boxFilePath));

                is = qingFileVisitor.getInputStream();
                IOUtil.copy(is, zos);
                zos.flush();
            } finally {
                // The input stream is closed for each file even when the copy throws, and that
                // exception then ends the loop.
                CloseUtil.close(is);
            }
        }
    }
}
