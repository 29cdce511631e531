/*
 * Holds one dashboard, made of its theme and the group it sits in, for import/export. toXml writes
 * a Dashboard element, exportFile copies the dashboard model and each reference's files into the
 * zip, fromXml rebuilds the same fields from such an element, and endCleanFiles deletes the local
 * files afterwards. The model file goes by two names: dsbModelFileName is the file copied from,
 * while the zip entry and the Model element use the theme id plus .dsb. References are held as
 * DsbRefObject, and each one serializes, exports and cleans itself.
 */
package com.dornemex.bos.qing.imexport.model.dashboard;

import com.dornemex.bos.qing.common.namespace.NameSpace;
import com.dornemex.bos.qing.common.xml.IXmlElement;
import com.dornemex.bos.qing.common.xml.XmlUtil;
import com.dornemex.bos.qing.imexport.util.ImExportUtil;
import com.dornemex.bos.qing.manage.model.ThemeGroupVO;
import com.dornemex.bos.qing.manage.model.ThemeVO;
import com.dornemex.bos.qing.util.StringUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipOutputStream;

public class DashboardObject {
	/**
	 * Only the category name is used, and toXml needs this to be non-null.
	 */
	private ThemeGroupVO themeGroupVO;
	private ThemeVO themeVO;
	
	/**
	 * Names the model file to copy into the zip; when it is blank, no Model element or model entry
	 * is produced. After fromXml it holds the Model element's file attribute.
	 */
	private String dsbModelFileName;
	
	/**
	 * dsb可能会引用形式加工数据集合DsbRefObject
	 */
	private List<DsbRefObject> dsbRefObjs;
	
	public ThemeGroupVO getThemeGroupVO() {
		return themeGroupVO;
	}

	public void setThemeGroupVO(ThemeGroupVO themeGroupVO) {
		this.themeGroupVO = themeGroupVO;
	}

	public ThemeVO getThemeVO() {
		return themeVO;
	}

	public void setThemeVO(ThemeVO themeVO) {
		this.themeVO = themeVO;
	}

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

	public IXmlElement toXml(){
		IXmlElement dashboardElement = XmlUtil.createNode("Dashboard");
		dashboardElement.setAttribute("id", themeVO.getThemeID());
		dashboardElement.setAttribute("name", themeVO.getThemeName());
		// Preset themes are written in the system namespace and every other theme in the user
		// namespace; fromXml reverses this.
		String nameSpace = themeVO.isPreset() ? NameSpace.system.toPersistance() : NameSpace.user.toPersistance();
		dashboardElement.setAttribute("nameSpace", nameSpace);
		dashboardElement.setAttribute("category", themeGroupVO.getThemeGroupName());

		if(StringUtils.isNotBlank(themeVO.getDescription())){
			IXmlElement descElement = XmlUtil.createNode("Desc");
			XmlUtil.addCdata(descElement, themeVO.getDescription());
			dashboardElement.addChild(descElement);
		}
		
		if(StringUtils.isNotBlank(dsbModelFileName)){
			IXmlElement modelElement = XmlUtil.createNode("Model");
			// The attribute names the entry inside the zip, not dsbModelFileName, so a theme id of
			// abc gives abc.dsb whatever the local file is called.
			modelElement.setAttribute("file", getDashboardModelFileName());
			dashboardElement.addChild(modelElement);
		}
		
		if(dsbRefObjs != null && !dsbRefObjs.isEmpty()){
			IXmlElement refsElement = XmlUtil.createNode("Refs");
			for(DsbRefObject dsbRefObj : dsbRefObjs){
				refsElement.addChild(dsbRefObj.toXml());
			}
			dashboardElement.addChild(refsElement);
		}
		return dashboardElement;
	}
	
	/**
	 * Builds the zip entry name from the theme id: id abc yields abc.dsb, which
	 * exportDashboardModelFile stores as model/abc.dsb.
	 */
	private String getDashboardModelFileName(){
		return themeVO.getThemeID() + ".dsb";
	}

	/**
	 * Writes the model entry before the reference entries, all through the same stream.
	 */
	public void exportFile(ZipOutputStream zos) throws IOException {
		exportDashboardModelFile(zos);
		exportDsbRefObjsFile(zos);
	}
	
	private void exportDashboardModelFile(ZipOutputStream zos) throws IOException{
		if(StringUtils.isNotBlank(dsbModelFileName)){
			String dsbModelFilePath = "model/" + getDashboardModelFileName();
			ImExportUtil.exportFile(zos, dsbModelFileName, dsbModelFilePath);
		}
	}
	
	private void exportDsbRefObjsFile(ZipOutputStream zos) throws IOException{
		if(dsbRefObjs != null){
			for(DsbRefObject dsbRefObj : dsbRefObjs){
				dsbRefObj.exportFile(zos);
			}
		}
	}

	public void fromXml(IXmlElement dashboardObjElement, String type, String version) {
		themeGroupVO = new ThemeGroupVO();
		themeGroupVO.setThemeGroupName(dashboardObjElement.getAttribute("category"));
		
		themeVO = new ThemeVO();
		themeVO.setThemeID(dashboardObjElement.getAttribute("id"));
		themeVO.setThemeName(dashboardObjElement.getAttribute("name"));
		// Any nameSpace value other than the system form toXml writes, including a missing
		// attribute, imports as not preset.
		themeVO.setPreset(NameSpace.system.toPersistance().equals(dashboardObjElement.getAttribute("nameSpace")));
		IXmlElement descElement = dashboardObjElement.getChild("Desc");
		if(descElement != null){
			themeVO.setDescription(descElement.getText());
		}
		
		IXmlElement modelElement = dashboardObjElement.getChild("Model");
		if(modelElement != null){
			dsbModelFileName = modelElement.getAttribute("file");
		}
		
		// A present Refs element replaces dsbRefObjs with a fresh list, and each Ref is parsed by
		// DsbRefObject with the same type and version.
		IXmlElement refsElement = dashboardObjElement.getChild("Refs");
		if(refsElement != null){
			dsbRefObjs = new ArrayList<DsbRefObject>(10);
			List<IXmlElement> refElements = refsElement.searchChildren("Ref");
			for(IXmlElement refElement : refElements){
				DsbRefObject dsbRefObj = new DsbRefObject();
				dsbRefObj.fromXml(refElement, type, version);
				dsbRefObjs.add(dsbRefObj);
			}
		}
	}

	/**
	 * Deletes the local model file named by dsbModelFileName, then lets each reference remove its
	 * own files.
	 */
	public void endCleanFiles() {
		ImExportUtil.deleteExportFile(dsbModelFileName);
		
		if(dsbRefObjs != null){
			for(DsbRefObject dsbRefObj : dsbRefObjs){
				dsbRefObj.endCleanFiles();
			}
		}
	}
	
}
