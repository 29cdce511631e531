/*
 * Gathers the data a published dashboard carries: its data-model boxes and its qs info. toXml
 * nests them as DataModeling and QsInfo children under CarryDataInfo/Dashboard, and fromXml
 * rebuilds both from that layout. exportFile writes their files into the zip, and endCleanFiles
 * passes cleanup down to each part. Either part may be null, and each method skips a null part.
 */
package com.dornemex.bos.qing.imexport.model.publish.dashboard;

import com.dornemex.bos.qing.common.xml.IXmlElement;
import com.dornemex.bos.qing.common.xml.XmlParsingException;
import com.dornemex.bos.qing.common.xml.XmlUtil;
import com.dornemex.bos.qing.data.exception.ModelParseException;
import com.dornemex.bos.qing.imexport.model.publish.AbstractCarryDataInfo;
import com.dornemex.bos.qing.publish.model.PublishPO;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.zip.ZipOutputStream;

/**
 * 仪表盘携带数据
 */
public class DsbCarryDataInfo extends AbstractCarryDataInfo {
	// 仪表盘携带的数据模型
	private List<DsbDataModelObject> dsbDataModelObjects;
	// 仪表盘携带的QS文件
	private DashboardQsInfo dashboardQsInfo;

	public List<DsbDataModelObject> getDsbDataModelObjects() {
		return dsbDataModelObjects;
	}

	public void setDsbDataModelObjects(List<DsbDataModelObject> dsbDataModelObjects) {
		this.dsbDataModelObjects = dsbDataModelObjects;
	}

	public DashboardQsInfo getDashboardQsInfo() {
		return dashboardQsInfo;
	}

	public void setDashboardQsInfo(DashboardQsInfo dashboardQsInfo) {
		this.dashboardQsInfo = dashboardQsInfo;
	}

	@Override
	public IXmlElement toXml(PublishPO publishPO) {
		// A Dashboard element is always emitted, left empty when there are no models and no qs
		// info.
		IXmlElement carryDataInfosElement = XmlUtil.createNode("CarryDataInfo");
		IXmlElement dashboardElement = XmlUtil.createNode("Dashboard");

		if (dsbDataModelObjects != null && !dsbDataModelObjects.isEmpty()) {
			// 数据建模
			IXmlElement dataModelingElement = XmlUtil.createNode("DataModeling");
			for (DsbDataModelObject dsbDataModelObject : dsbDataModelObjects) {
				// The publish id is passed to each model's toXml.
				dataModelingElement.addChild(dsbDataModelObject.toXml(publishPO.getId()));
			}
			dashboardElement.addChild(dataModelingElement);
		}
		
		if (dashboardQsInfo != null) {
			dashboardElement.addChild(dashboardQsInfo.toXml());
		}
		
		carryDataInfosElement.addChild(dashboardElement);
		
		return carryDataInfosElement;
	}

	@Override
	public void fromXml(IXmlElement xml, String type, String version) throws ModelParseException, IOException,
			XmlParsingException {
		IXmlElement carryDataInfoElm = xml.getChild("CarryDataInfo");
		// Without a CarryDataInfo child nothing is read, and both fields keep their prior values.
		if (carryDataInfoElm != null) {
			IXmlElement DashboardObjElement = carryDataInfoElm.getChild("Dashboard");
			IXmlElement dataModelingElement = DashboardObjElement.getChild("DataModeling");
			
			if (dataModelingElement != null) {
				// <Model>
				List<IXmlElement> modelElements = dataModelingElement.searchChildren("Model");
				if (modelElements != null) {
					// The model list is replaced, not appended to, and sized to the number of
					// Model elements.
					dsbDataModelObjects = new ArrayList<DsbDataModelObject>(modelElements.size());
					for (IXmlElement modelElement : modelElements) {
						DsbDataModelObject dsbDataModelObject = new DsbDataModelObject();
						dsbDataModelObject.fromXml(modelElement, type, version);
						dsbDataModelObjects.add(dsbDataModelObject);
					}
				}
			}
			
			IXmlElement dashboardQsInfoElement = DashboardObjElement.getChild("QsInfo");
			if (dashboardQsInfoElement != null) {
				// A fresh DashboardQsInfo is built because its fromXml appends to whatever lists
				// it already holds.
				dashboardQsInfo = new DashboardQsInfo();
				dashboardQsInfo.fromXml(dashboardQsInfoElement, type, version);
			}
		}
	}

	@Override
	public void exportFile(String publishId, ZipOutputStream zos) throws IOException {
		if (dsbDataModelObjects != null && !dsbDataModelObjects.isEmpty()) {
			HashSet<String> dmFileNameSet = new HashSet<String>(16);
			for (DsbDataModelObject dsbDataModelObject : dsbDataModelObjects) {
				// Models that share a box file name are exported once: three models named m1, m1
				// and m2 give two entries, model/m1.dm and model/m2.dm, and a repeated entry would
				// make ZipOutputStream throw.
				if (!dmFileNameSet.contains(dsbDataModelObject.getBoxFileName())) {
					dsbDataModelObject.exportBoxFile(zos);
					dmFileNameSet.add(dsbDataModelObject.getBoxFileName());
				}
			}
		}

		if (dashboardQsInfo != null) {
			// Qs files follow the model boxes in the zip.
			dashboardQsInfo.exportFile(zos);
		}
	}

	@Override
	public void endCleanFiles() {
		// Cleanup goes to every model, duplicate box names included, and then to the qs info.
		if (dsbDataModelObjects != null && !dsbDataModelObjects.isEmpty()) {
			for (DsbDataModelObject dsbDataModelObject : dsbDataModelObjects) {
				dsbDataModelObject.endCleanFiles();
			}
		}
		
		if (dashboardQsInfo != null) {
			dashboardQsInfo.endCleanFiles();
		}
	}

}
