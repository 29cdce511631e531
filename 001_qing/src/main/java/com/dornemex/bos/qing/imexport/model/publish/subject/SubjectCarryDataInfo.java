/*
 * Carries a subject (theme) for publishing: its group, theme record, data-modeling object and
 * cache policy, all serialized as one Subject element inside CarryDataInfo. toXml maps theme
 * fields to Subject attributes and an optional Desc, then appends the data-modeling element (built
 * with the publish id) and the QsInfo element. fromXml reverses this and creates fresh theme-group
 * and theme objects from the attributes. exportFile writes the data-modeling files and then the
 * QsInfo files into the zip, and endCleanFiles calls cleanup on the same two parts.
 */
package com.dornemex.bos.qing.imexport.model.publish.subject;

import com.dornemex.bos.qing.common.namespace.NameSpace;
import com.dornemex.bos.qing.common.xml.IXmlElement;
import com.dornemex.bos.qing.common.xml.XmlParsingException;
import com.dornemex.bos.qing.common.xml.XmlUtil;
import com.dornemex.bos.qing.data.exception.ModelParseException;
import com.dornemex.bos.qing.imexport.model.publish.AbstractCarryDataInfo;
import com.dornemex.bos.qing.imexport.model.subject.DataModelingObject;
import com.dornemex.bos.qing.imexport.model.subject.SubjectQsInfo;
import com.dornemex.bos.qing.manage.model.ThemeGroupVO;
import com.dornemex.bos.qing.manage.model.ThemeVO;
import com.dornemex.bos.qing.publish.model.PublishPO;
import com.dornemex.bos.qing.util.StringUtils;

import java.io.IOException;
import java.util.zip.ZipOutputStream;

public class SubjectCarryDataInfo extends AbstractCarryDataInfo{
	/*<CarryDataInfo>
		 *<Subject id="" name="" nameSpace="" category="">
		<Desc></Desc>
		<DataModeling path="*.dataModeling">
		<Model>
			<Tables>
				<Table useSQLCols="false" parentName="" persistCols="false" id="" name="Company(公司)">
				</......>
			</Table>
			</Tables>
			<Dims>
				<Dim id="Account_" name="科目">
					<Table refId="" refKey="" refValue="" />
					<Levels>
						<Field id=" / Account_$$Item_Id" name="科目代码"></Field>
					</Levels>
				</Dim>
			</Dims>
			<RelationshipChains>
				<Chain id="bad44f65-b138-4dd7-988b-52401e6dbd0a" >	
					<ChainFields>
						<ChainField field="VoucherCompany_$$Item_Id" dim="VoucherType_" />			
						<ChainField field="VoucherCompany_$$Item_Id" dim="Company_" necessary="false" />			
						<ChainField field="Develop_$$Item_Id" dim="Account_" />			
						<ChainField field="Develop_$$Item_Id" dim="Develop_" />
					</ChainFields>
				</Chain>
			</RelationshipChains>
		</Model>
		</DataModeling>
		<QsInfo>
			<V p="enable" v="false" />
			<V p="mode" v="auto" />
			<V p="validUpdate" v="false" />
			<V p="updateTime" v="60" />
			<V p="cycleType" v="" />
		</QsInfo>
	</Subject>
	</CarryDataInfo>*/
	private ThemeGroupVO themeGroupVO;
	private ThemeVO themeVO;
	/**
	 * Serialized and exported with the publish id: toXml takes it from publishPO, and exportFile
	 * takes it as an argument.
	 */
	private DataModelingObject dataModelingObj;
	private SubjectQsInfo subjectQsInfo;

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

	public DataModelingObject getDataModelingObj() {
		return dataModelingObj;
	}

	public void setDataModelingObj(DataModelingObject dataModelingObj) {
		this.dataModelingObj = dataModelingObj;
	}

	public SubjectQsInfo getSubjectQsInfo() {
		return subjectQsInfo;
	}

	public void setSubjectQsInfo(SubjectQsInfo subjectQsInfo) {
		this.subjectQsInfo = subjectQsInfo;
	}
	
	@Override
	public IXmlElement toXml(PublishPO publishPO) {
		IXmlElement carryDataInfoElement = XmlUtil
		.createNode("CarryDataInfo");
	
		// Subject is always created and added, so even with every field null the output is
		// CarryDataInfo holding an empty Subject.
		IXmlElement subjectElement = XmlUtil.createNode("Subject");
		if (themeVO != null) {
			subjectElement.setAttribute("id", themeVO.getThemeID());
			subjectElement.setAttribute("name", themeVO.getThemeName());
			
			// A preset theme is written with the persisted form of NameSpace.system, and any other
			// theme with NameSpace.user. fromXml turns this back into the preset flag.
			String nameSpace = themeVO.isPreset() ? NameSpace.system.toPersistance() : NameSpace.user.toPersistance();
			
			subjectElement.setAttribute("nameSpace", nameSpace);
			// category is written only inside the themeVO branch, so a theme group set without a
			// theme is not written.
			if (themeGroupVO != null) {
				subjectElement.setAttribute("category", themeGroupVO.getThemeGroupName());
			}
			// Desc is written only for a non-empty description, as CDATA. fromXml reads its text
			// back, and a missing Desc leaves the description unset.
			if (StringUtils.isNotEmpty(themeVO.getDescription())) {
				IXmlElement descElement = XmlUtil.createNode("Desc");
				XmlUtil.addCdata(descElement, themeVO.getDescription());
				subjectElement.addChild(descElement);
			}
		}
		if (dataModelingObj != null) {
			// publishPO must be non-null whenever dataModelingObj is set, because its id is read
			// here.
			subjectElement.addChild(dataModelingObj.toXml(publishPO.getId()));
		}
		
		if (subjectQsInfo != null) {
			subjectElement.addChild(subjectQsInfo.toXml());	
		}
		carryDataInfoElement.addChild(subjectElement);
		return carryDataInfoElement;
	}

	@Override
	public void fromXml(IXmlElement xml, String type, String version)
			throws ModelParseException, XmlParsingException, IOException {
		// The caller passes the parent element; this looks up the CarryDataInfo child, the node
		// that toXml returns.
		IXmlElement carryDataInfoElement = xml.getChild("CarryDataInfo");
		if (carryDataInfoElement != null) {
			IXmlElement subjectElement = carryDataInfoElement.getChild("Subject");
			if (subjectElement != null) {
				// When Subject exists, new theme-group and theme objects are always created from
				// its attributes, replacing any earlier ones.
				themeGroupVO = new ThemeGroupVO();
				themeGroupVO.setThemeGroupName(subjectElement.getAttribute("category"));
				
				themeVO = new ThemeVO();
				themeVO.setThemeID(subjectElement.getAttribute("id"));
				themeVO.setThemeName(subjectElement.getAttribute("name"));
				// isPreset is true only when nameSpace equals the persisted form of
				// NameSpace.system. Any other value, or none, counts as user.
				themeVO.setPreset(NameSpace.system.toPersistance().equals(subjectElement.getAttribute("nameSpace")));
				IXmlElement descElement = subjectElement.getChild("Desc");
				if (descElement != null) {
					themeVO.setDescription(descElement.getText());
				}
				// Data modeling and QsInfo are replaced only when their element is present;
				// otherwise earlier values remain.
				IXmlElement dataModelingElement = subjectElement.getChild("DataModeling");
				if (dataModelingElement != null) {
					dataModelingObj = new DataModelingObject();
					dataModelingObj.fromXml(dataModelingElement, type, version);
				}
				IXmlElement subjectQsInfoElement = subjectElement.getChild("QsInfo");
				if (subjectQsInfoElement != null) {
					subjectQsInfo = new SubjectQsInfo();
					subjectQsInfo.fromXml(subjectQsInfoElement, type, version);
				}
			}
		}
	}

	@Override
	public void exportFile(String publishId, ZipOutputStream zos)
			throws IOException {
		// Data-modeling files are written first and take the publish id; QsInfo files follow.
		if (dataModelingObj != null) {
			dataModelingObj.exportFile(publishId, zos);
		}
		if (subjectQsInfo != null) {
			subjectQsInfo.exportFile(zos);
		}
	}

	@Override
	public void endCleanFiles() {
		// Cleans up the same two parts exportFile wrote, in the same order.
		if (dataModelingObj != null) {
			dataModelingObj.endCleanFiles();
		}
		if (subjectQsInfo != null) {
			subjectQsInfo.endCleanFiles();
		}
	}	
}
