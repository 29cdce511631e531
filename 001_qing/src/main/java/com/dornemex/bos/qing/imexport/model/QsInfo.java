/*
 * Carries the extraction timestamp, the original creator and an optional list of trace spans for
 * one QS data file. It serialises these as a QsInfo XML element and writes the spans as a separate
 * trace/<name> zip entry. toXml assigns the trace file name that exportFile later uses, so toXml
 * must run first for the entry to match the attribute. fromXml restores only the attributes and
 * the file name; the spans themselves are not read back.
 */
package com.dornemex.bos.qing.imexport.model;

import com.dornemex.bos.qing.common.trace.TraceSpan;
import com.dornemex.bos.qing.common.xml.IXmlElement;
import com.dornemex.bos.qing.common.xml.XmlUtil;
import com.dornemex.bos.qing.imexport.util.ImExportUtil;
import com.dornemex.bos.qing.util.StringUtils;

import java.io.IOException;
import java.util.List;
import java.util.UUID;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class QsInfo {
	protected long extractTimestamp;
	protected String originalCreatorId;
	protected String originalCreatorName;

	protected List<TraceSpan> extractDataTraceSpans;
	// 导出包内记录Trace信息的XML文件名
	private String extractDataTraceFile;

	public QsInfo() {
	}

	public long getExtractTimestamp() {
		return extractTimestamp;
	}

	public void setExtractTimestamp(long extractTimestamp) {
		this.extractTimestamp = extractTimestamp;
	}

	public String getOriginalCreatorId() {
		return originalCreatorId;
	}

	public void setOriginalCreatorId(String originalCreatorId) {
		this.originalCreatorId = originalCreatorId;
	}

	public String getOriginalCreatorName() {
		return originalCreatorName;
	}

	public void setOriginalCreatorName(String originalCreatorName) {
		this.originalCreatorName = originalCreatorName;
	}

	public List<TraceSpan> getExtractDataTraceSpans() {
		return extractDataTraceSpans;
	}

	public void setExtractDataTraceSpans(List<TraceSpan> extractDataTraceSpans) {
		this.extractDataTraceSpans = extractDataTraceSpans;
	}

	public String getExtractDataTraceFile() {
		return extractDataTraceFile;
	}

	public void setExtractDataTraceFile(String extractDataTraceFile) {
		this.extractDataTraceFile = extractDataTraceFile;
	}

	public IXmlElement toXml() {
		IXmlElement qsInfoElement = XmlUtil.createNode("QsInfo");
		// Always written, so an unset timestamp appears as "0".
		qsInfoElement.setAttribute("extractTimestamp", "" + this.extractTimestamp);
		if (StringUtils.isNotBlank(this.originalCreatorId)) {
			qsInfoElement.setAttribute("originalCreatorId", this.originalCreatorId);
		}

		if (StringUtils.isNotBlank(this.originalCreatorName)) {
			qsInfoElement.setAttribute("originalCreatorName", this.originalCreatorName);
		}

		if (this.extractDataTraceSpans != null && !this.extractDataTraceSpans.isEmpty()) {
			// Every call draws a fresh random name, so only the name from the latest toXml matches
			// what exportFile writes.
			this.extractDataTraceFile = UUID.randomUUID().toString() + ".trace";
			qsInfoElement.setAttribute("extractDataTraceFile", this.extractDataTraceFile);
		}
		return qsInfoElement;
	}

	public void fromXml(IXmlElement qsInfoElement) {
		// A blank or missing attribute keeps the current timestamp. A non-numeric value makes
		// Long.parseLong throw NumberFormatException.
		if (StringUtils.isNotBlank(qsInfoElement.getAttribute("extractTimestamp"))) {
			this.extractTimestamp = Long.parseLong(qsInfoElement.getAttribute("extractTimestamp"));
		}
		this.originalCreatorId = qsInfoElement.getAttribute("originalCreatorId");
		this.originalCreatorName = qsInfoElement.getAttribute("originalCreatorName");
		// The name is checked before being stored, and a missing attribute yields null.
		this.extractDataTraceFile = checkFileName(qsInfoElement.getAttribute("extractDataTraceFile"));

	}

	/**
	 * Rejects any name that contains '/' or '\' or equals "." or "..", throwing
	 * IllegalArgumentException. A null or ordinary name such as "a1.trace" is returned unchanged.
	 */
	private static String checkFileName(String fileName) {
		if (fileName != null && (fileName.indexOf('/') >= 0 || fileName.indexOf('\\') >= 0
				|| ".".equals(fileName) || "..".equals(fileName))) {
			throw new IllegalArgumentException("invalid file name: " + fileName);
		}
		return fileName;
	}

	public void exportFile(ZipOutputStream zos) throws IOException {
		// Writes nothing when there are no spans, which matches toXml omitting the attribute in
		// that case.
		if (this.extractDataTraceSpans != null && !this.extractDataTraceSpans.isEmpty()) {
			String traceFilePath = "trace/" + this.extractDataTraceFile;
			zos.putNextEntry(new ZipEntry(traceFilePath));
			XmlUtil.save(ImExportUtil.traceSpansToXml(this.extractDataTraceSpans), zos);
			zos.flush();
		}
	}

	public void endCleanFiles() {
		
	}
}
