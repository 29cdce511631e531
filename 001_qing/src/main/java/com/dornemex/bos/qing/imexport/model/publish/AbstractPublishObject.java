/*
 * Holds one publish record together with its creator name, permission lists, publish target and
 * carried data, and converts them to and from a "Publish" XML element. toXml writes the record's
 * fields as attributes and adds each optional child element only when its field is set. fromXml
 * builds a new PublishPO and chooses the concrete carried-data and target classes from what the
 * XML contains. exportFile and endCleanFiles handle the carried data first and then call the
 * subclass hooks exportPublishFile and endCleanPublishFiles. Subclasses therefore add their own
 * files after the shared ones.
 */
package com.dornemex.bos.qing.imexport.model.publish;

import com.dornemex.bos.qing.common.exception.IntegratedRuntimeException;
import com.dornemex.bos.qing.common.xml.IXmlElement;
import com.dornemex.bos.qing.common.xml.XmlParsingException;
import com.dornemex.bos.qing.common.xml.XmlUtil;
import com.dornemex.bos.qing.data.exception.ModelParseException;
import com.dornemex.bos.qing.imexport.model.publish.dashboard.DsbCarryDataInfo;
import com.dornemex.bos.qing.imexport.model.publish.embedded.EmbeddedCarryDataInfo;
import com.dornemex.bos.qing.imexport.model.publish.subject.SubjectCarryDataInfo;
import com.dornemex.bos.qing.imexport.model.publish.target.PublishToCard;
import com.dornemex.bos.qing.imexport.model.publish.target.PublishToLapp;
import com.dornemex.bos.qing.publish.model.PermissionObject;
import com.dornemex.bos.qing.publish.model.PublishOperPermissionsObject;
import com.dornemex.bos.qing.publish.model.PublishPO;
import com.dornemex.bos.qing.publish.model.PublishSourceEnum;
import com.dornemex.bos.qing.publish.model.PublishTarget;
import com.dornemex.bos.qing.util.IntegratedHelper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipOutputStream;

public abstract class AbstractPublishObject {
	/**
	 * toXml and exportFile read this without a null check, so it must be set, through the setter
	 * or fromXml, before either is called.
	 */
	protected PublishPO publishPO;
	protected String creatorName;
	/**
	 * A null or empty list writes no AuthorizedIds element. fromXml replaces this list only when
	 * an AuthorizedIds element is present, so otherwise it keeps its earlier value.
	 */
	protected List<PermissionObject> permissionObjs;
	protected PublishTarget publishTarget;
	/**
	 * When read from XML, the concrete class depends on which child elements CarryDataInfo has;
	 * see fromXml.
	 */
	protected AbstractCarryDataInfo carryDataInfo;
	
	/**
	 * 发布的目录权限
	 */
	protected List<PublishOperPermissionsObject> publishOperPermissionsObjects;
	public PublishPO getPublishPO() {
		return publishPO;
	}

	public void setPublishPO(PublishPO publishPO) {
		this.publishPO = publishPO;
	}

	public String getCreatorName() {
		return creatorName;
	}

	public void setCreatorName(String creatorName) {
		this.creatorName = creatorName;
	}

	public List<PermissionObject> getPermissionObjs() {
		return permissionObjs;
	}

	public void setPermissionObjs(List<PermissionObject> permissionObjs) {
		this.permissionObjs = permissionObjs;
	}

	public PublishTarget getPublishTarget() {
		return publishTarget;
	}

	public void setPublishTarget(PublishTarget publishTarget) {
		this.publishTarget = publishTarget;
	}

	public AbstractCarryDataInfo getCarryDataInfo() {
		return carryDataInfo;
	}

	public void setCarryDataInfo(AbstractCarryDataInfo carryDataInfo) {
		this.carryDataInfo = carryDataInfo;
	}

	public List<PublishOperPermissionsObject> getPublishOperPermissionsObjects() {
		return publishOperPermissionsObjects;
	}

	public void setPublishOperPermissionsObjects(List<PublishOperPermissionsObject> publishOperPermissionsObjects) {
		this.publishOperPermissionsObjects = publishOperPermissionsObjects;
	}






	/**
	 * Attribute creatorName is not taken from the creatorName field. It is looked up through
	 * IntegratedHelper.getUserName from the record's creator id at export time.
	 */
	public IXmlElement toXml() throws IntegratedRuntimeException {
		IXmlElement publishElement = XmlUtil.createNode("Publish");
		publishElement.setAttribute("id", 	 		publishPO.getId());
		publishElement.setAttribute("name",	 		publishPO.getName());
		publishElement.setAttribute("sourceId",	 	publishPO.getTagId());
		// The enum constant's name is written so that fromXml can restore it with
		// PublishSourceEnum.valueOf. A null source type makes this line throw.
		publishElement.setAttribute("sourceType",	publishPO.getPublishSourceType().name());
		publishElement.setAttribute("creatorId",	publishPO.getCreatorId());
		// Booleans are written as "true" or "false", and fromXml reads them back by exact
		// comparison with "true".
		publishElement.setAttribute("carryData",	String.valueOf(publishPO.isCarryData()) );
		publishElement.setAttribute("isPreset",		String.valueOf(publishPO.isPreset()) );
		publishElement.setAttribute("creatorName",	IntegratedHelper.getUserName(publishPO.getCreatorId()));
		// Optional attributes are left out when null, so that on import fromXml leaves the
		// matching record fields unset.
		if(publishPO.getLastBiztag() != null ){
			publishElement.setAttribute("lastBiztag",	publishPO.getLastBiztag());
		}
		if(publishPO.getParentPublishIdFullPath() != null){
			publishElement.setAttribute("parentPublishIdFullPath",	publishPO.getParentPublishIdFullPath());
		}
		
		// Child elements are added in this order when present: AuthorizedIds, the target element,
		// the carried-data element, then PublishOperAuths.
		if(permissionObjs != null && !permissionObjs.isEmpty()){
			IXmlElement permissionInfoElement = XmlUtil.createNode("AuthorizedIds");
			for(PermissionObject permissionObj : permissionObjs){
				permissionInfoElement.addChild(permissionObj.toXml());
			}
			publishElement.addChild(permissionInfoElement);
		}
		if(publishTarget != null){
			publishElement.addChild(publishTarget.toXml());
		}
		if(carryDataInfo != null){
			// The carried data receives the publish record so that it can build its own element
			// from it.
			publishElement.addChild(carryDataInfo.toXml(this.publishPO));
		}
		if(publishOperPermissionsObjects != null && !publishOperPermissionsObjects.isEmpty()){
			IXmlElement PublishOperPermissionElement = XmlUtil.createNode("PublishOperAuths");
			for(PublishOperPermissionsObject publishOperPermissionsObject : publishOperPermissionsObjects){
				PublishOperPermissionElement.addChild(publishOperPermissionsObject.toXml());
			}
			publishElement.addChild(PublishOperPermissionElement);
		}
		return publishElement;
	}

	/**
	 * Always replaces publishPO with a fresh record. The list, target and carried-data fields are
	 * overwritten only when their elements exist.
	 */
	public void fromXml(IXmlElement publishObjElement, String type, String version) throws ModelParseException, XmlParsingException, IOException {
		this.publishPO = new PublishPO();
		this.publishPO.setId(publishObjElement.getAttribute("id"));
		this.publishPO.setName(publishObjElement.getAttribute("name"));
		this.publishPO.setTagId(publishObjElement.getAttribute("sourceId"));
		// A sourceType value that is not a PublishSourceEnum constant name makes valueOf throw
		// IllegalArgumentException.
		this.publishPO.setPublishSourceType(PublishSourceEnum.valueOf(publishObjElement.getAttribute("sourceType")));
		this.publishPO.setCreatorId(publishObjElement.getAttribute("creatorId"));
		// Any value other than exactly "true", including a missing attribute, gives false.
		this.publishPO.setCarryData("true".equals(publishObjElement.getAttribute("carryData")));
		this.publishPO.setPreset("true".equals(publishObjElement.getAttribute("isPreset")));
		if(publishObjElement.getAttribute("lastBiztag") != null){
			this.publishPO.setLastBiztag(publishObjElement.getAttribute("lastBiztag"));
		}
		if(publishObjElement.getAttribute("parentPublishIdFullPath") != null){
			this.publishPO.setParentPublishIdFullPath(publishObjElement.getAttribute("parentPublishIdFullPath"));
		}
		// Reads back the name that toXml looked up from the creator id.
		this.creatorName = publishObjElement.getAttribute("creatorName");
		IXmlElement authorizedIdsElement = publishObjElement.getChild("AuthorizedIds");
		if(authorizedIdsElement != null){
			permissionObjs = new ArrayList<PermissionObject>(10);
			List<IXmlElement> authorizedIds = authorizedIdsElement.searchChildren("AuthorizedId");
			for(IXmlElement authorizedIdElement : authorizedIds){
				PermissionObject permissionObj = new PermissionObject();
				permissionObj.fromXml(authorizedIdElement, type, version);
				permissionObjs.add(permissionObj);
			}	
		}
		IXmlElement carryDataInfoElm = publishObjElement.getChild("CarryDataInfo");
		if(carryDataInfoElm != null){
			AbstractCarryDataInfo carryDataInfo = null;
			// Subject children are checked first, then EmbeddedData, and DsbCarryDataInfo is the
			// fallback, even for an empty CarryDataInfo. For example, an element with both Subject
			// and EmbeddedData children becomes a SubjectCarryDataInfo.
			if(carryDataInfoElm.searchChildren("Subject") != null && carryDataInfoElm.searchChildren("Subject").size() > 0){
				carryDataInfo = new SubjectCarryDataInfo();
			}else if(carryDataInfoElm.searchChildren("EmbeddedData") != null && carryDataInfoElm.searchChildren("EmbeddedData").size() > 0){
				carryDataInfo = new EmbeddedCarryDataInfo();
			}else{
				carryDataInfo = new DsbCarryDataInfo();
			}
			if(carryDataInfo != null){
				// The whole Publish element is passed on, not the CarryDataInfo child, so each
				// subclass finds its own elements inside it.
				carryDataInfo.fromXml(publishObjElement, type, version);
				this.carryDataInfo = carryDataInfo;
			}
		}
		IXmlElement targetElm = publishObjElement.getChild("Target");
		if(targetElm != null){
			// A missing or non-numeric type attribute makes parseInt throw NumberFormatException.
			// Type 5 gives PublishToCard, type 2 gives PublishToLapp, and any other value gives a
			// plain PublishTarget. Each one parses from the whole Publish element.
			int publishType = Integer.parseInt(targetElm.getAttribute("type"));
			if(publishType == 5){
				PublishToCard publishToCard = new PublishToCard();
				publishToCard.cardFrmoXml(publishObjElement);
				this.publishTarget = publishToCard;
			}else if(publishType == 2){
				PublishToLapp publishToLapp = new PublishToLapp();
				publishToLapp.lappFrmoXml(publishObjElement);
				this.publishTarget = publishToLapp;
			}else{
				PublishTarget publishTarget = new PublishTarget();
				publishTarget.fromXml(publishObjElement);
				this.publishTarget = publishTarget;
			}
		}
		//发布目录权限设置
		IXmlElement  publishOperAuthElement= publishObjElement.getChild("PublishOperAuths");
		if(publishOperAuthElement != null){
			// As with AuthorizedIds, the list is replaced only when this element exists. The
			// capacity of 10 is only a sizing hint.
			publishOperPermissionsObjects = new ArrayList<PublishOperPermissionsObject>(10);
			List<IXmlElement> publishOperAuths = publishOperAuthElement.searchChildren("PublishOperAuth");
			for(IXmlElement publishOperElement : publishOperAuths){
				PublishOperPermissionsObject publishOperPermissionsObject = new PublishOperPermissionsObject();
				publishOperPermissionsObject.fromXml(publishOperElement, type, version);
				publishOperPermissionsObjects.add(publishOperPermissionsObject);
			}	
		}
	}
	
	/**
	 * Called last by exportFile, on the same zip stream, after the carried-data and thumbnail
	 * entries.
	 */
	public abstract void exportPublishFile(ZipOutputStream zos) throws IOException;
	
	/**
	 * Called by endCleanFiles after the carried data has cleaned its files.
	 */
	public abstract void endCleanPublishFiles();
	
	
	/**
	 * Files go into the zip in this order: carried-data files keyed by the publish id, then the
	 * lapp thumbnail for target type 2, then the subclass files.
	 */
	public void exportFile(ZipOutputStream zos) throws IOException {
		if(this.carryDataInfo != null){
			carryDataInfo.exportFile(this.publishPO.getId(), zos);
		}
		// The cast requires publishTarget to be a PublishToLapp whenever the record's target type
		// is 2. fromXml creates that class for a Target element of type 2.
		if(this.publishPO.getPublishTargetType()==2&&publishTarget!=null){
			((PublishToLapp)publishTarget).exportLappThumbnailFile(zos);
		}
		exportPublishFile(zos);
	}
	
	/**
	 * Cleans the carried-data files, then the subclass files through endCleanPublishFiles.
	 */
	public void endCleanFiles() {
		// carryDataInfo is null when it was never set and no CarryDataInfo element was read, so
		// that step is skipped.
		if(this.carryDataInfo != null){
			carryDataInfo.endCleanFiles();
		}
		endCleanPublishFiles();
	}
}
