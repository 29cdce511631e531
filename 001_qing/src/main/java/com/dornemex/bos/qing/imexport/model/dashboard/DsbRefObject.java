/*
 * Carries one dashboard reference, kept as a map of attributes, together with its outside
 * references, analysis schemas and trace spans, for import/export. toXml must run before
 * exportFile: toXml makes a fresh random name for each non-empty trace list and stores it in
 * joinTraceFile or executeTraceFile, and exportFile writes the spans under exactly those names in
 * trace/. Running toXml again produces new names, so the XML and the zip match only when both come
 * from the same toXml call. fromXml reads back the attributes, the trace file names and the nested
 * lists, but not the spans.
 */
package com.dornemex.bos.qing.imexport.model.dashboard;

import com.dornemex.bos.qing.common.ref.model.RefTypeEnum;
import com.dornemex.bos.qing.common.trace.TraceSpan;
import com.dornemex.bos.qing.common.xml.IXmlElement;
import com.dornemex.bos.qing.common.xml.XmlUtil;
import com.dornemex.bos.qing.core.model.analysis.common.OutsideReference;
import com.dornemex.bos.qing.dashboard.model.ReferenceMap;
import com.dornemex.bos.qing.imexport.model.SchemaObject;
import com.dornemex.bos.qing.imexport.util.ImExportUtil;
import com.dornemex.bos.qing.util.CollectionUtils;
import com.dornemex.bos.qing.util.StringUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class DsbRefObject {
	/**
	 * Holds every attribute of the Ref element; the id and refType entries name the schema file
	 * and decide whether that file is exported.
	 */
	private ReferenceMap referenceMap;
	/**
	 * Names the local file copied into the zip as schema content; after fromXml it is the id plus
	 * .schema.
	 */
	private String refSchemaContentFileName;
	/**
	 * Exported as OutsideRefIds children that carry only refToId, fullPath and uid; no refType is
	 * written or read for them.
	 */
	private List<OutsideReference>outerRefs;
	private List<SchemaObject> analysisSchemaObjects;
	//形式加工依赖的trace
	protected List<TraceSpan> joinTraceSpans;
	/**
	 * Filled in by toXml when joinTraceSpans is non-empty, or by fromXml from the attribute; it
	 * names the entry under trace/.
	 */
	private String joinTraceFile;
	//取数依赖的trace
	protected List<TraceSpan> executeTraceSpans;
	private String executeTraceFile;

	public ReferenceMap getReferenceMap() {
		return referenceMap;
	}

	public void setReferenceMap(ReferenceMap referenceMap) {
		this.referenceMap = referenceMap;
	}

	public String getRefSchemaContentFileName() {
		return refSchemaContentFileName;
	}

	public void setRefSchemaContentFileName(String refSchemaContentFileName) {
		this.refSchemaContentFileName = refSchemaContentFileName;
	}

	public List<OutsideReference> getOuterRefs() {
		return outerRefs;
	}

	public void setOuterRefs(List<OutsideReference> outerRefs) {
		this.outerRefs = outerRefs;
	}

	public List<SchemaObject> getAnalysisSchemaObjects() {
		return analysisSchemaObjects;
	}

	public void setAnalysisSchemaObjects(
			List<SchemaObject> analysisSchemaObjects) {
		this.analysisSchemaObjects = analysisSchemaObjects;
	}

	public List<TraceSpan> getJoinTraceSpans() {
		return joinTraceSpans;
	}

	public void setJoinTraceSpans(List<TraceSpan> joinTraceSpans) {
		this.joinTraceSpans = joinTraceSpans;
	}

	public String getJoinTraceFile() {
		return joinTraceFile;
	}

	public void setJoinTraceFile(String joinTraceFile) {
		this.joinTraceFile = joinTraceFile;
	}

	public List<TraceSpan> getExecuteTraceSpans() {
		return executeTraceSpans;
	}

	public void setExecuteTraceSpans(List<TraceSpan> executeTraceSpans) {
		this.executeTraceSpans = executeTraceSpans;
	}

	public String getExecuteTraceFile() {
		return executeTraceFile;
	}

	public void setExecuteTraceFile(String executeTraceFile) {
		this.executeTraceFile = executeTraceFile;
	}

	public IXmlElement toXml() {
		IXmlElement refElement = XmlUtil.createNode("Ref");
		for(Map.Entry<String, String> entry : referenceMap.entrySet()) {
			// Entries with a null key are skipped. Any other entry is written as is, so trace file
			// attributes that fromXml put into the map come back out here and are overwritten
			// below only when spans exist.
			if(entry.getKey() != null) {
				refElement.setAttribute(entry.getKey(), entry.getValue());
			}
		}
		if(this.joinTraceSpans != null && !this.joinTraceSpans.isEmpty()) {
			// The result looks like <uuid>.trace, and exportFile later writes it as
			// trace/<uuid>.trace.
			this.joinTraceFile = UUID.randomUUID().toString() + ".trace";
			refElement.setAttribute("joinTraceFile", this.joinTraceFile);
		}
		if(this.executeTraceSpans != null && !this.executeTraceSpans.isEmpty()) {
			this.executeTraceFile = UUID.randomUUID().toString() + ".trace";
			refElement.setAttribute("executeTraceFile", this.executeTraceFile);
		}
		if(outerRefs != null && !outerRefs.isEmpty()) {
			IXmlElement outsideRefIdsElement = XmlUtil.createNode("OutsideRefIds");
			for(OutsideReference outsideReference : outerRefs) {
				IXmlElement outsideRefIdElement = XmlUtil.createNode("OutsideRefId");
				// Unlike SchemaObject, this checks only for null, so an empty id or path is still
				// written.
				if(outsideReference.getRefToId() != null) {
					outsideRefIdElement.setAttribute("refToId", outsideReference.getRefToId());
				}
				if(outsideReference.getRefToFullPath() != null) {
					outsideRefIdElement.setAttribute("fullPath", outsideReference.getRefToFullPath());
				}
				outsideRefIdElement.setAttribute("uid", outsideReference.getUid());
				outsideRefIdsElement.addChild(outsideRefIdElement);
			}
			refElement.addChild(outsideRefIdsElement);
		}
		if(CollectionUtils.isNotEmpty(this.analysisSchemaObjects)) {
			IXmlElement analysisSchemaObjectsElement = XmlUtil.createNode("AnalysisSchemas");
			for(SchemaObject schemaObject : analysisSchemaObjects) {
				analysisSchemaObjectsElement.addChild(schemaObject.toXml());
			}
			refElement.addChild(analysisSchemaObjectsElement);
		}
		return refElement;
	}

	public void exportFile(ZipOutputStream zos) throws IOException {
		// Picture references get no schema entry. valueOf is reached only for a non-blank file
		// name, and it throws IllegalArgumentException when refType is not the name of a
		// RefTypeEnum constant.
		if (StringUtils.isNotBlank(this.refSchemaContentFileName) && 
				RefTypeEnum.valueOf(referenceMap.getRefType()) != RefTypeEnum.picture){
			// For an id of r1, the content goes to schema/r1.schema, and fromXml later sets
			// refSchemaContentFileName to that same r1.schema.
			String zipFilePath = "schema/" + getDsbRefSchemaContentFileName();
			ImExportUtil.exportFile(zos, refSchemaContentFileName, zipFilePath);
		}
		if (this.analysisSchemaObjects != null) {
			for (SchemaObject schemaObj : analysisSchemaObjects) {
				schemaObj.exportFile(zos);
			}
		}
		if(this.joinTraceSpans != null && !this.joinTraceSpans.isEmpty()) {
			String traceFilePath = "trace/" + this.joinTraceFile;
			// No closeEntry is needed, because putNextEntry closes any entry still open before
			// starting this one.
			zos.putNextEntry(new ZipEntry(traceFilePath));
			XmlUtil.save(ImExportUtil.traceSpansToXml(this.joinTraceSpans), zos);
			zos.flush();
		}
		if(this.executeTraceSpans != null && !this.executeTraceSpans.isEmpty()) {
			String traceFilePath = "trace/" + this.executeTraceFile;
			zos.putNextEntry(new ZipEntry(traceFilePath));
			XmlUtil.save(ImExportUtil.traceSpansToXml(this.executeTraceSpans), zos);
			zos.flush();
		}
	}

	public void fromXml(IXmlElement refElement, String type, String version) {
		referenceMap = new ReferenceMap();
		List<String> attributeKeys = refElement.getAttributeKeys();
		for(String attributeKey : attributeKeys) {
			referenceMap.put(attributeKey, refElement.getAttribute(attributeKey));
		}
		// Only the file names are kept and the spans stay unset, so toXml on an imported object
		// writes these names exactly as they sit in referenceMap.
		this.joinTraceFile = refElement.getAttribute("joinTraceFile");
		this.executeTraceFile = refElement.getAttribute("executeTraceFile");
		IXmlElement outsideRefIdsElement = refElement.getChild("OutsideRefIds");
		if(outsideRefIdsElement != null) {
			List<IXmlElement> outsideRefIdElements = outsideRefIdsElement.searchChildren("OutsideRefId");
			if(outsideRefIdElements != null) {
				this.outerRefs = new ArrayList<OutsideReference>(10);
				for(IXmlElement outsideRefIdElement : outsideRefIdElements) {
					OutsideReference outsideReference = new OutsideReference();
					outsideReference.setRefToId(outsideRefIdElement.getAttribute("refToId"));
					outsideReference.setUid(outsideRefIdElement.getAttribute("uid"));
					outsideReference.setRefToFullPath(outsideRefIdElement.getAttribute("fullPath"));
					this.outerRefs.add(outsideReference);
				}
			}
		}
		IXmlElement analysisSchemaObjsElement = refElement.getChild("AnalysisSchemas");
		if(analysisSchemaObjsElement != null) {
			// A present AnalysisSchemas element replaces the list, and each Schema child is parsed
			// by SchemaObject with the same type and version.
			this.analysisSchemaObjects = new ArrayList<SchemaObject>(10);
			List<IXmlElement> schemaElements = analysisSchemaObjsElement.searchChildren("Schema");
			for(IXmlElement schemaObjElement : schemaElements) {
				SchemaObject schemaObj = new SchemaObject();
				schemaObj.fromXml(schemaObjElement, type, version);
				this.analysisSchemaObjects.add(schemaObj);
			}
		}
		// Runs last because it reads the id that the attribute loop put into referenceMap.
		this.refSchemaContentFileName = getDsbRefSchemaContentFileName();
	}
	
	private String getDsbRefSchemaContentFileName(){
		String id = referenceMap.get("id");
		return id + ".schema";
	}

	/**
	 * Deletes only the schema content file and the nested schemas' files; trace entries were
	 * serialized from spans held in memory, so there is no local trace file to remove.
	 */
	public void endCleanFiles() {
		ImExportUtil.deleteExportFile(refSchemaContentFileName);
		if (this.analysisSchemaObjects != null) {
			for (SchemaObject schemaObj : analysisSchemaObjects) {
				schemaObj.endCleanFiles();
			}
		}
	}
}
