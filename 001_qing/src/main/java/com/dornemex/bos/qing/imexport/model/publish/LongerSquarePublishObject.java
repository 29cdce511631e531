/*
 * Adds a list of schema objects to the publish object. toXml adds a Schemas element after the base
 * content, and fromXml reads Schema children after the base fields. Export and cleanup pass to
 * each schema in list order after the base steps.
 */
package com.dornemex.bos.qing.imexport.model.publish;

import com.dornemex.bos.qing.common.exception.IntegratedRuntimeException;
import com.dornemex.bos.qing.common.xml.IXmlElement;
import com.dornemex.bos.qing.common.xml.XmlParsingException;
import com.dornemex.bos.qing.common.xml.XmlUtil;
import com.dornemex.bos.qing.data.exception.ModelParseException;
import com.dornemex.bos.qing.imexport.model.SchemaObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipOutputStream;

public class LongerSquarePublishObject extends AbstractPublishObject{
	/**
	 * A null or empty list writes no Schemas element and exports or cleans nothing. After fromXml
	 * the list is never null.
	 */
	protected List<SchemaObject> schemaObjs;

	public List<SchemaObject> getSchemaObjs() {
		return schemaObjs;
	}

	public void setSchemaObjs(List<SchemaObject> schemaObjs) {
		this.schemaObjs = schemaObjs;
	}

	@Override
	public IXmlElement toXml() throws IntegratedRuntimeException {
		IXmlElement publishElement = super.toXml();
		if(schemaObjs != null && !schemaObjs.isEmpty()){
			IXmlElement schemasElement = XmlUtil.createNode("Schemas");
			for(SchemaObject schemaObj : schemaObjs){
				schemasElement.addChild(schemaObj.toXml());
			}
			publishElement.addChild(schemasElement);
		}
		return publishElement;
	}
	@Override
	public void exportPublishFile(ZipOutputStream zos) throws IOException {
		// Runs last in exportFile, after the carried-data and thumbnail entries are written.
		if(schemaObjs != null){
			for(SchemaObject schemaObj : schemaObjs){
				schemaObj.exportFile(zos);
			}
		}
	}

	@Override
	public void fromXml(IXmlElement publishObjElement, String type, String version) throws ModelParseException, XmlParsingException, IOException {
		super.fromXml(publishObjElement, type, version);
		IXmlElement schemaObjsElement = publishObjElement.getChild("Schemas");
		// The list is created before the element check, so without a Schemas element later calls
		// see an empty list rather than null.
		schemaObjs = new ArrayList<SchemaObject>(10);
		if(schemaObjsElement != null){
			List<IXmlElement> schemaElements = schemaObjsElement.searchChildren("Schema");
			for(IXmlElement schemaObjElement : schemaElements){
				SchemaObject schemaObj = new SchemaObject();
				schemaObj.fromXml(schemaObjElement, type, version);
				schemaObjs.add(schemaObj);
			}	
		}
	}

	@Override
	public void endCleanPublishFiles() {
		// Called through endCleanFiles after the carried data has cleaned up.
		if(schemaObjs != null){
			for(SchemaObject schemaObj : schemaObjs){
				schemaObj.endCleanFiles();
			}
		}
	}

}
