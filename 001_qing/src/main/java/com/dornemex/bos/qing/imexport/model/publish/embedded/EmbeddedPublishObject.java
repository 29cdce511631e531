/*
 * Extends the base publish object with a bill source (SourceInfo) and a list of schemas. toXml
 * builds on the superclass element and appends SourceInfo, then a Schemas wrapper holding each
 * schema's XML. fromXml lets the superclass parse first, then reads the same two children back.
 * exportPublishFile writes the bill's filter files and then each schema's files into the zip.
 * endCleanPublishFiles calls cleanup on the same two parts in the same order.
 */
package com.dornemex.bos.qing.imexport.model.publish.embedded;

import com.dornemex.bos.qing.common.exception.IntegratedRuntimeException;
import com.dornemex.bos.qing.common.xml.IXmlElement;
import com.dornemex.bos.qing.common.xml.XmlParsingException;
import com.dornemex.bos.qing.common.xml.XmlUtil;
import com.dornemex.bos.qing.data.exception.ModelParseException;
import com.dornemex.bos.qing.imexport.model.SchemaObject;
import com.dornemex.bos.qing.imexport.model.embeddeddata.EmbeddedBillInfoObject;
import com.dornemex.bos.qing.imexport.model.publish.AbstractPublishObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipOutputStream;

public class EmbeddedPublishObject extends AbstractPublishObject {
	/*<SourceInfo>
		<EmbeddedBillInfo id="" name="">
			<!-- 套打模板 -->
			<Template id="" name="" />
			
			<!-- 数据源和过滤条件 -->
			<QueryInfos>
			</QueryInfos>
			
			<!-- 数据表格字段设置，格式化，多样式等 -->
			<BillTableFormat></BillTableFormat>
		</EmbeddedBillInfo>
	</SourceInfo>
	<Schemas>
		<Schema id="" name="" type="">
			<Path>embeddedData/993132cb-d0cd-4723-8697-bce0be59513a_F</Path> 
			<Params>
				<Param      key="" value="" />
				<Param      key="" value="" />
			</Param>
			<DataSetFieldMappings>  数据项之间的字段映射，支持依赖数据集是数据集
				<DataSetFieldMapping>
					<FactField      name="字段名" displayName="字段显示名" desc="字段描述" />
					<DimField>{dataSetId}</DimField> 依赖的数据集id
				</DataSetFieldMapping>
			</DataSetFieldMappings>
		</Schema>
	</Schemas>*/
	protected List<SchemaObject> schemaObjs; // 组件数据总属性，不包括非通用属性
	/**
	 * Built from the SourceInfo child. When it is null, no SourceInfo is written and no bill files
	 * are exported.
	 */
	private EmbeddedBillInfoObject embeddedBillInfoObject;
	
	public List<SchemaObject> getSchemaObjs() {
		return schemaObjs;
	}

	public void setSchemaObjs(List<SchemaObject> schemaObjs) {
		this.schemaObjs = schemaObjs;
	}
	
	public EmbeddedBillInfoObject getEmbeddedBillInfoObject() {
		return embeddedBillInfoObject;
	}

	public void setEmbeddedBillInfoObject(
			EmbeddedBillInfoObject embeddedBillInfoObject) {
		this.embeddedBillInfoObject = embeddedBillInfoObject;
	}

	@Override
	public IXmlElement toXml() throws IntegratedRuntimeException {
		IXmlElement publishElement = super.toXml();
		// The bill info's own element is appended unchanged. fromXml finds the SourceInfo child
		// and hands that whole element to the bill info's fromXml.
		if (embeddedBillInfoObject != null) {
			IXmlElement sourceInfoElement = embeddedBillInfoObject.toXml();
			publishElement.addChild(sourceInfoElement);
		}
		// A null or empty list writes no Schemas node. On reading, a missing node yields an empty
		// list, so both cases come back as an empty list.
		if (schemaObjs != null && !schemaObjs.isEmpty()) {
			IXmlElement schemasElement = XmlUtil.createNode("Schemas");
			for (SchemaObject schemaObj : schemaObjs) {
				schemasElement.addChild(schemaObj.toXml());
			}
			publishElement.addChild(schemasElement);
		}
		return publishElement;
	}

	@Override
	public void exportPublishFile(ZipOutputStream zos) throws IOException {
		if (embeddedBillInfoObject != null) {
			// Bill filter files go under a "bill/" prefix, and
			// take a ".filter" extension.
			String billFilterFilePath = "bill/";
			String extension = ".filter";
			embeddedBillInfoObject.exportPublishFile(zos, billFilterFilePath, extension);
		}
		// Schemas export after the bill files, in list order. A null list is skipped, but an empty
		// one simply exports nothing.
		if (schemaObjs != null) {
			for (SchemaObject schemaObj : schemaObjs) {
				schemaObj.exportFile(zos);
			}
		}
	}
    
	@Override
	public void fromXml(IXmlElement publishObjElement, String type, String version)
			throws ModelParseException, XmlParsingException, IOException {
		// The superclass fields are filled before this class's children. An exception from any
		// step propagates and leaves the object partly rebuilt.
		super.fromXml(publishObjElement, type, version);
		
		IXmlElement sourceInfoElement = publishObjElement.getChild("SourceInfo");
		if (sourceInfoElement != null) {
			// The bill info is replaced only when SourceInfo is present; otherwise any earlier
			// value stays.
			embeddedBillInfoObject = new EmbeddedBillInfoObject();
			embeddedBillInfoObject.fromXml(sourceInfoElement);
		}
		
		IXmlElement schemaObjsElement = publishObjElement.getChild("Schemas");
		// The list is always replaced, even when there is no Schemas element, so after fromXml
		// schemaObjs is never null. The 10 is only an initial capacity.
		schemaObjs = new ArrayList<SchemaObject>(10);
		if (schemaObjsElement != null) {
			// Each element returned by searchChildren("Schema") becomes one SchemaObject, added in
			// the order returned.
			List<IXmlElement> schemaElements = schemaObjsElement.searchChildren("Schema");
			for (IXmlElement schemaObjElement : schemaElements) {
				SchemaObject schemaObj = new SchemaObject();
				schemaObj.fromXml(schemaObjElement, type, version);
				schemaObjs.add(schemaObj);
			}
		}
	}
	@Override
	public void endCleanPublishFiles() {
		// Cleans up the same parts exportPublishFile wrote: bill files first, then each schema.
		if (embeddedBillInfoObject != null) {
			embeddedBillInfoObject.endCleanPublishFiles();
		}
		if (schemaObjs != null) {
			for (SchemaObject schemaObj : schemaObjs) {
				schemaObj.endCleanFiles();
			}
		}
	}

}
