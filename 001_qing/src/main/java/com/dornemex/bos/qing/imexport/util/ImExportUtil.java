package com.dornemex.bos.qing.imexport.util;

import com.dornemex.bos.qing.common.trace.TraceSpan;
import com.dornemex.bos.qing.common.xml.IXmlElement;
import com.dornemex.bos.qing.common.xml.XmlUtil;
import com.dornemex.bos.qing.filesystem.manager.FileFactory;
import com.dornemex.bos.qing.filesystem.manager.api.IQingFileVisitor;
import com.dornemex.bos.qing.filesystem.manager.model.QingAppLocalTempFileType;
import com.dornemex.bos.qing.util.CloseUtil;
import com.dornemex.bos.qing.util.IOUtil;
import com.dornemex.bos.qing.util.StringUtils;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Helpers of package export: the local temporary files an export gathers go into the zip and are
 * deleted afterwards; trace spans become XML; taken names get a number.
 */
public class ImExportUtil {

    private ImExportUtil() {
    }

    /**
     * Copies the local temporary file into the zip under the entry name; a blank or absent file
     * adds nothing.
     */
    public static void exportFile(ZipOutputStream zos, String localFileName, String entryName) throws IOException {
        if (StringUtils.isBlank(localFileName)) {
            return;
        }
        IQingFileVisitor file = FileFactory.newFileVisitor(QingAppLocalTempFileType.LOCAL_TEMP, localFileName);
        if (!file.exists()) {
            return;
        }
        InputStream in = file.getInputStream();
        try {
            zos.putNextEntry(new ZipEntry(entryName));
            IOUtil.copy(in, zos);
            zos.flush();
        } finally {
            CloseUtil.close(in);
        }
    }

    public static void deleteExportFile(String localFileName) {
        if (StringUtils.isNotBlank(localFileName)) {
            FileFactory.clearTempFile(QingAppLocalTempFileType.LOCAL_TEMP, localFileName);
        }
    }

    /**
     * The spans as a TraceSpans element, each Span with its times, attributes and nested spans.
     */
    public static IXmlElement traceSpansToXml(List<TraceSpan> spans) {
        IXmlElement spansElement = XmlUtil.createNode("TraceSpans");
        for (TraceSpan span : spans) {
            spansElement.addChild(spanToXml(span));
        }
        return spansElement;
    }

    private static IXmlElement spanToXml(TraceSpan span) {
        IXmlElement spanElement = XmlUtil.createNode("Span");
        if (span.getName() != null) {
            spanElement.setAttribute("name", span.getName());
        }
        spanElement.setAttribute("startTime", String.valueOf(span.getStartTime()));
        spanElement.setAttribute("endTime", String.valueOf(span.getEndTime()));
        for (Map.Entry<String, String> attribute : span.getAttributes().entrySet()) {
            IXmlElement attributeElement = XmlUtil.createNode("Attribute");
            attributeElement.setAttribute("key", attribute.getKey());
            attributeElement.setAttribute("value", attribute.getValue());
            spanElement.addChild(attributeElement);
        }
        for (TraceSpan child : span.getChildren()) {
            spanElement.addChild(spanToXml(child));
        }
        return spanElement;
    }

    /**
     * The next name of a taken one: "a" gives "a_1", "a_1" gives "a_2".
     */
    public static String rename(String name) {
        int index = name.lastIndexOf('_');
        if (index > 0) {
            try {
                return name.substring(0, index) + "_" + (Integer.parseInt(name.substring(index + 1)) + 1);
            } catch (NumberFormatException e) {
                return name + "_1";
            }
        }
        return name + "_1";
    }
}
