/*
 * Pairs a SchemaInfo with its outside references so that both can be written to, and read back
 * from, an import/export XML element, while the schema's own files are streamed into a zip. toXml
 * and fromXml mirror each other: the schema element comes from SchemaInfo, and a Refs child
 * holding one Ref per reference is added or read. exportFile and endCleanFiles only delegate to
 * SchemaInfo, and endCleanFiles skips a null one.
 */
package com.dornemex.bos.qing.imexport.model;

import com.dornemex.bos.qing.common.xml.IXmlElement;
import com.dornemex.bos.qing.common.xml.XmlUtil;
import com.dornemex.bos.qing.core.model.analysis.common.OutsideReference;
import com.dornemex.bos.qing.util.StringUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipOutputStream;

public class SchemaObject {

	private SchemaInfo schemaInfo;
	private List<OutsideReference> outSideRefs;

	public SchemaInfo getSchemaInfo() {
		return schemaInfo;
	}

	public void setSchemaInfo(SchemaInfo schemaInfo) {
		this.schemaInfo = schemaInfo;
	}

	public List<OutsideReference> getOutSideRefs() {
		return outSideRefs;
	}

	public void setOutSideRefs(List<OutsideReference> outSideRefs) {
		this.outSideRefs = outSideRefs;
	}

	/**
	 * schemaInfo must be set first, because its element is the root that is returned; the Refs
	 * child is added only when there is at least one reference.
	 */
	public IXmlElement toXml() {
		IXmlElement schemaElement = schemaInfo.toXml();
		if (outSideRefs != null && !outSideRefs.isEmpty()) {
			IXmlElement refsElement = XmlUtil.createNode("Refs");
			for (OutsideReference outsideReference : outSideRefs) {
				IXmlElement refElement = XmlUtil.createNode("Ref");
				// Blank ids and paths are left out, so an import finds no attribute for them,
				// while uid and refType are written for every reference.
				if (StringUtils.isNotBlank(outsideReference.getRefToId())) {
					refElement.setAttribute("refToId", outsideReference.getRefToId());
				}
				if (StringUtils.isNotBlank(outsideReference.getRefToFullPath())) {
					refElement.setAttribute("fullPath", outsideReference.getRefToFullPath());
				}
				refElement.setAttribute("uid", outsideReference.getUid());
				refElement.setAttribute("refType", outsideReference.getRefType());
				refsElement.addChild(refElement);
			}
			schemaElement.addChild(refsElement);
		}
		return schemaElement;
	}

	public void exportFile(ZipOutputStream zos) throws IOException {
		this.schemaInfo.exportFile(zos);
	}

	public void fromXml(IXmlElement schemaObjElement, String type, String version) {
		schemaInfo = new SchemaInfo();
		schemaInfo.fromXml(schemaObjElement, type, version);
		// Without a Refs element, outSideRefs is left as it was rather than cleared.
		IXmlElement refsElement = schemaObjElement.getChild("Refs");
		if (refsElement != null) {
			List<IXmlElement> refElements = refsElement.searchChildren("Ref");
			if (refElements != null) {
				outSideRefs = new ArrayList<OutsideReference>(10);
				for (IXmlElement refElement : refElements) {
					OutsideReference outsideReference = new OutsideReference();
					outsideReference.setRefToFullPath(refElement.getAttribute("fullPath"));
					outsideReference.setRefToId(refElement.getAttribute("refToId"));
					outsideReference.setUid(refElement.getAttribute("uid"));
					outsideReference.setRefType(refElement.getAttribute("refType"));
					outSideRefs.add(outsideReference);
				}
			}
		}
	}

	public void endCleanFiles() {
		if (this.schemaInfo != null) {
			this.schemaInfo.endCleanFiles();
		}
	}

}
