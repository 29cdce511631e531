/*
 * Describes the dashboard being published. On top of the parent's publish element it adds a Model
 * child naming "<publishId>.dsb" and, when there are references, a Refs list built from each
 * DsbRefObject. fromXml reads the model file name and the Ref elements back, and exportPublishFile
 * copies the dashboard model export file and then each reference's files into the zip.
 * endCleanPublishFiles deletes those temporary files. The publish id comes from publishPO in the
 * parent, so that must be set before toXml or export.
 */
package com.dornemex.bos.qing.imexport.model.publish.dashboard;

import com.dornemex.bos.qing.common.exception.IntegratedRuntimeException;
import com.dornemex.bos.qing.common.xml.IXmlElement;
import com.dornemex.bos.qing.common.xml.XmlParsingException;
import com.dornemex.bos.qing.common.xml.XmlUtil;
import com.dornemex.bos.qing.data.exception.ModelParseException;
import com.dornemex.bos.qing.imexport.model.dashboard.DsbRefObject;
import com.dornemex.bos.qing.imexport.model.publish.AbstractPublishObject;
import com.dornemex.bos.qing.imexport.util.ImExportUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipOutputStream;

/**
 * 仪表盘的发布对象
 */
public class DsbPublishObject extends AbstractPublishObject {
	/**
	 * After fromXml this is always a list, empty when there are no Ref elements; toXml leaves out
	 * Refs when it is null or empty.
	 */
	private List<DsbRefObject> dsbRefObjs;
	//发布的目标仪表盘模型<Dsb>
	private String dsbModelFileName;

	public String getDsbModelFileName() {
		return dsbModelFileName;
	}

	public void setDsbModelFileName(String dsbModelFileName) {
		this.dsbModelFileName = dsbModelFileName;
	}
	
	public List<DsbRefObject> getDsbRefObjs() {
		return dsbRefObjs;
	}

	public void setDsbRefObjs(List<DsbRefObject> dsbRefObjs) {
		this.dsbRefObjs = dsbRefObjs;
	}

	@Override
	public IXmlElement toXml() throws IntegratedRuntimeException {
		IXmlElement publishElement = super.toXml();
		
		IXmlElement modelElement = XmlUtil.createNode("Model");
		// The written name comes from the publish id, not from dsbModelFileName, e.g. id p1 gives
		// file p1.dsb.
		modelElement.setAttribute("file", getPublishDsbModelFileName());
		publishElement.addChild(modelElement);
		
		if (dsbRefObjs != null && !dsbRefObjs.isEmpty()) {
			IXmlElement refsElement = XmlUtil.createNode("Refs");
			for (DsbRefObject dsbRefObj : dsbRefObjs) {
				refsElement.addChild(dsbRefObj.toXml());
			}
			publishElement.addChild(refsElement);
		}
		
		return publishElement;
	}

	@Override
	public void fromXml(IXmlElement dashboardPublishObjElement, String type, String version) throws ModelParseException,
			XmlParsingException, IOException {
		super.fromXml(dashboardPublishObjElement, type, version);
		IXmlElement modelElement = dashboardPublishObjElement.getChild("Model");
		// A missing Model element leaves dsbModelFileName unchanged.
		if (modelElement != null) {
			dsbModelFileName = modelElement.getAttribute("file");
		}
		
		IXmlElement refsElement = dashboardPublishObjElement.getChild("Refs");
		dsbRefObjs = new ArrayList<DsbRefObject>(10);
		if (refsElement != null) {
			List<IXmlElement> refElements = refsElement.searchChildren("Ref");
			if (refElements != null) {
				for (IXmlElement refElement : refElements) {
					DsbRefObject dsbRefObj = new DsbRefObject();
					dsbRefObj.fromXml(refElement, type, version);
					dsbRefObjs.add(dsbRefObj);
				}
			}
		}
	}
	
	private void exportDashboardModelFile(ZipOutputStream zos) throws IOException {
		String dsbModelFilePath = "model/" + getPublishDsbModelFileName();
		// The source is the export file named dsbModelFileName, while the entry is named after the
		// publish id, e.g. model/p1.dsb.
		ImExportUtil.exportFile(zos, dsbModelFileName, dsbModelFilePath);
	}
	
	private void exportDsbRefObjsFile(ZipOutputStream zos) throws IOException {
		if (dsbRefObjs != null) {
			for (DsbRefObject dsbRefObj : dsbRefObjs) 
				dsbRefObj.exportFile(zos);
		}
	}
	
	/**
	 * 生成发布的dashboard模型文件名
	 */
	private String getPublishDsbModelFileName() {
		// Needs publishPO to be set, since toXml and exportPublishFile both call this.
		return this.publishPO.getId() + ".dsb";
	}
	
	@Override
	public void exportPublishFile(ZipOutputStream zos) throws IOException {
		// The dashboard model entry is written before the referenced objects' files.
		exportDashboardModelFile(zos);
		exportDsbRefObjsFile(zos);
	}

	@Override
	public void endCleanPublishFiles() {
		// 删除仪表盘模型
		ImExportUtil.deleteExportFile(dsbModelFileName);
		// 删除所有的相关引用
		if (dsbRefObjs != null) {
			for (DsbRefObject dsbRefObj : dsbRefObjs) 
				dsbRefObj.endCleanFiles();
		}
	}

}
