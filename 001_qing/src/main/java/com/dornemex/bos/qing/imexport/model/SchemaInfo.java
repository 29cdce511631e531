package com.dornemex.bos.qing.imexport.model;

import com.dornemex.bos.qing.common.trace.TraceSpan;
import com.dornemex.bos.qing.common.xml.IXmlElement;
import com.dornemex.bos.qing.common.xml.XmlUtil;
import com.dornemex.bos.qing.imexport.util.ImExportUtil;
import com.dornemex.bos.qing.schema.model.SchemaBO;
import com.dornemex.bos.qing.schema.model.SchemaTypeEnum;

import java.io.IOException;
import java.util.List;
import java.util.UUID;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Wraps one SchemaBO for a package: its Schema XML attributes, its content file and up to two
 * trace span lists (join and execute). toXml serialises the BO and assigns random trace file
 * names, and exportFile then writes the content file to schema/<id>.schema plus each trace list to
 * trace/<name>. fromXml rebuilds a new SchemaBO from the attributes, derives the content file name
 * from the id and validates every name it reads. endCleanFiles deletes the content file
 * afterwards.
 */
public class SchemaInfo {
	private SchemaBO schemaBO;
	/**
	 * Name of the file handed to ImExportUtil as the export source; fromXml sets it to id +
	 * ".schema".
	 */
	private String schemaContentFile;
	
	protected List<TraceSpan> joinTraceSpans;
	// 导出包内记录Trace信息的XML文件名
	private String joinTraceFile;
	
	protected List<TraceSpan> executeTraceSpans;
	// 导出包内记录Trace信息的XML文件名
	private String executeTraceFile;
	
	public String getSchemaContentFile() {
		return schemaContentFile;
	}

	public void setSchemaContentFile(String schemaContentFile) {
		this.schemaContentFile = schemaContentFile;
	}
	
	public SchemaBO getSchemaBO() {
		return schemaBO;
	}

	public void setSchemaBO(SchemaBO schemaBO) {
		this.schemaBO = schemaBO;
	}

	public List<TraceSpan> getJoinTraceSpans() {
		return joinTraceSpans;
	}

	public void setJoinTraceSpans(List<TraceSpan> joinTraceSpans) {
		this.joinTraceSpans = joinTraceSpans;
	}

	public List<TraceSpan> getExecuteTraceSpans() {
		return executeTraceSpans;
	}

	public void setExecuteTraceSpans(List<TraceSpan> executeTraceSpans) {
		this.executeTraceSpans = executeTraceSpans;
	}
	
	public String getJoinTraceFile() {
		return joinTraceFile;
	}

	public void setJoinTraceFile(String joinTraceFile) {
		this.joinTraceFile = joinTraceFile;
	}
	
	public String getExecuteTraceFile() {
		return executeTraceFile;
	}

	public void setExecuteTraceFile(String executeTraceFile) {
		this.executeTraceFile = executeTraceFile;
	}

	public IXmlElement toXml() {
		IXmlElement schemaElement = XmlUtil.createNode("Schema");
		schemaElement.setAttribute("id", schemaBO.getfId());//ID
		// Requires schemaBO to be set, since each of these lines dereferences it. The stored
		// source and schema type codes are converted to enum names for the XML.
		schemaElement.setAttribute("type", SchemaTypeEnum.getSchemaTypeEnum(schemaBO.getSource()).name());//类型
		schemaElement.setAttribute("default",String.valueOf(schemaBO.IsDefault()));//是否默认
		schemaElement.setAttribute("name",schemaBO.getSchemaName());//名称
		schemaElement.setAttribute("seq", String.valueOf(schemaBO.getSeq()));//顺序号
		schemaElement.setAttribute("nameSpace", SchemaNamespaceEnum.getSchemaNamespaceEnum(schemaBO.getSchemaType()).name());//命名空间
		
		if (this.joinTraceSpans != null && !this.joinTraceSpans.isEmpty()) {
			// As with the execute trace below, a new random name is drawn on each call, and
			// exportFile relies on the most recent one.
			this.joinTraceFile = UUID.randomUUID().toString() + ".trace";
			schemaElement.setAttribute("joinTraceFile", this.joinTraceFile);
		}
		
		if (this.executeTraceSpans != null && !this.executeTraceSpans.isEmpty()) {
			this.executeTraceFile = UUID.randomUUID().toString() + ".trace";
			schemaElement.setAttribute("executeTraceFile", this.executeTraceFile);
		}
		return schemaElement;
	}
	
	public void exportFile(ZipOutputStream zos) throws IOException {
		// The zip path is built from the BO id, not from schemaContentFile. After fromXml the two
		// agree, for example id "s1" gives "s1.schema" and "schema/s1.schema".
		String schemaContentFilePath = "schema/" + this.schemaBO.getfId() + ".schema";
		ImExportUtil.exportFile(zos, this.schemaContentFile, schemaContentFilePath);
		if (this.joinTraceSpans != null && !this.joinTraceSpans.isEmpty()) {
			String traceFilePath = "trace/" + this.joinTraceFile;
			// Each trace list goes into its own entry, and is skipped when null or empty, which
			// mirrors the attribute being omitted in toXml.
			zos.putNextEntry(new ZipEntry(traceFilePath));
			XmlUtil.save(ImExportUtil.traceSpansToXml(this.joinTraceSpans), zos);
			zos.flush();
		}
		
		if (this.executeTraceSpans != null && !this.executeTraceSpans.isEmpty()) {
			String traceFilePath = "trace/" + this.executeTraceFile;
			zos.putNextEntry(new ZipEntry(traceFilePath));
			XmlUtil.save(ImExportUtil.traceSpansToXml(this.executeTraceSpans), zos);
			zos.flush();
		}
	}
	
	// XML赋值
	public void fromXml(IXmlElement schemaElement, String type, String version) {
		// Always replaces the previous BO, whatever was set before.
		schemaBO = new SchemaBO();
		
		// The id is validated first because it becomes part of a file name.
		String id = checkFileName(schemaElement.getAttribute("id"));
		schemaBO.setfId(id);
		// Enum.valueOf throws on a missing or unknown type or nameSpace, and Integer.parseInt
		// throws on a missing or non-numeric seq.
		schemaBO.setSource(SchemaTypeEnum.valueOf(schemaElement.getAttribute("type")).getType());
		// Only the exact string "true" gives true; any other value, or an absent attribute, gives
		// false.
		schemaBO.setIsDefault("true".equals(schemaElement.getAttribute("default")));
		schemaBO.setSchemaName(schemaElement.getAttribute("name"));
		schemaBO.setSeq(Integer.parseInt(schemaElement.getAttribute("seq")));
		schemaBO.setSchemaType(SchemaNamespaceEnum.valueOf(schemaElement.getAttribute("nameSpace")).getType());
		this.schemaContentFile = id + ".schema";//名称
		
		// Absent trace attributes leave these names null.
		this.joinTraceFile = checkFileName(schemaElement.getAttribute("joinTraceFile"));
		this.executeTraceFile = checkFileName(schemaElement.getAttribute("executeTraceFile"));
	}
	
	/**
	 * Same rule as in QsInfo: names containing '/' or '\', or equal to "." or "..", throw
	 * IllegalArgumentException, while null passes through.
	 */
	private static String checkFileName(String fileName) {
		if (fileName != null && (fileName.indexOf('/') >= 0 || fileName.indexOf('\\') >= 0
				|| ".".equals(fileName) || "..".equals(fileName))) {
			throw new IllegalArgumentException("invalid file name: " + fileName);
		}
		return fileName;
	}
	
	public void endCleanFiles(){
		// Hands schemaContentFile to ImExportUtil.deleteExportFile, so cleanup targets the name
		// set by fromXml or setSchemaContentFile.
		ImExportUtil.deleteExportFile(schemaContentFile);
	}
}
