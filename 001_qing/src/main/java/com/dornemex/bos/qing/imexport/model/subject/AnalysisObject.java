/*
 * Holds the analysis part of an export: a list of SchemaObject and an optional SubjectQsInfo. Each
 * step is passed on to these parts: toXml builds an Analysis element holding a Schemas child and
 * the SubjectQsInfo element, exportFile has each part write its files into the zip, fromXml
 * rebuilds them from the Schemas and QsInfo children, and endCleanFiles asks each schema object to
 * clean up.
 */
package com.dornemex.bos.qing.imexport.model.subject;

import com.dornemex.bos.qing.common.xml.IXmlElement;
import com.dornemex.bos.qing.common.xml.XmlUtil;
import com.dornemex.bos.qing.imexport.model.SchemaObject;
import com.dornemex.bos.qing.util.CollectionUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipOutputStream;

/**
 * 
 * <pre>
 * Description: 分析内容信息
 * </pre>
 */
public class AnalysisObject {
	private List<SchemaObject> schemaObjs;
	private SubjectQsInfo subjectQsInfo;

	public List<SchemaObject> getSchemaObjs() {
		return schemaObjs;
	}

	public void setSchemaObjs(List<SchemaObject> schemaObjs) {
		this.schemaObjs = schemaObjs;
	}

	public SubjectQsInfo getSubjectQsInfo() {
		return subjectQsInfo;
	}

	public void setSubjectQsInfo(SubjectQsInfo subjectQsInfo) {
		this.subjectQsInfo = subjectQsInfo;
	}

	public IXmlElement toXml() {
		IXmlElement analysisElement = XmlUtil.createNode("Analysis");

		// Schemas is left out when the list is null or empty, and fromXml then leaves schemaObjs
		// as it was instead of making an empty list.
		if (schemaObjs != null && !schemaObjs.isEmpty()) {
			IXmlElement schemasElement = XmlUtil.createNode("Schemas");
			for (SchemaObject schemaObj : schemaObjs) {
				schemasElement.addChild(schemaObj.toXml());
			}
			analysisElement.addChild(schemasElement);
		}

		if (subjectQsInfo != null) {
			analysisElement.addChild(subjectQsInfo.toXml());
		}

		return analysisElement;
	}

	public void exportFile(ZipOutputStream zos) throws IOException {
		// Schema files go into the zip before the SubjectQsInfo files; an empty list writes
		// nothing.
		if (schemaObjs != null) {
			for (SchemaObject schemaObj : schemaObjs) {
				schemaObj.exportFile(zos);
			}
		}

		if (subjectQsInfo != null) {
			subjectQsInfo.exportFile(zos);
		}
	}

	public void fromXml(IXmlElement analysisObjElement, String type,
			String version) {
		IXmlElement schemaObjsElement = analysisObjElement.getChild("Schemas");
		if (schemaObjsElement != null) {
			// A new list replaces the current one only when a Schemas element exists; type and
			// version are passed unchanged to each SchemaObject.
			schemaObjs = new ArrayList<SchemaObject>(10);
			List<IXmlElement> schemaElements = schemaObjsElement
					.searchChildren("Schema");
			for (IXmlElement schemaObjElement : schemaElements) {
				SchemaObject schemaObj = new SchemaObject();
				schemaObj.fromXml(schemaObjElement, type, version);
				schemaObjs.add(schemaObj);
			}
		}

		IXmlElement subjectQsInfoElement = analysisObjElement
				.getChild("QsInfo");
		if (subjectQsInfoElement != null) {
			subjectQsInfo = new SubjectQsInfo();
			subjectQsInfo.fromXml(subjectQsInfoElement, type, version);
		}
	}
	
	public void endCleanFiles() {
		if (CollectionUtils.isNotEmpty(this.schemaObjs)) {
			for (SchemaObject so : schemaObjs) {
				so.endCleanFiles();
			}
		}
	}
}
