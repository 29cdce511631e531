/*
 * Card publish target that adds an optional description and a thumbnail file name to the XML built
 * by PublishTarget, and reads them back. toXml and cardFrmoXml mirror each other: Desc is written
 * as CDATA only when not blank, and Thumbnail carries the stored name in its file attribute.
 */
package com.dornemex.bos.qing.imexport.model.publish.target;

import com.dornemex.bos.qing.common.xml.IXmlElement;
import com.dornemex.bos.qing.common.xml.XmlUtil;
import com.dornemex.bos.qing.publish.model.PublishTarget;
import com.dornemex.bos.qing.util.StringUtils;

/**
 * 
 * <pre>
 * Description:导出分享到图片
 * </pre>
 */
public class PublishToCard extends PublishTarget {

	private String desc;// 描述
	private String thumbnail;// 缩略图

	public String getDesc() {
		return desc;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

	/**
	 * Appends ".png" to the stored name, so a stored "t1" gives "t1.png"; toXml writes the stored
	 * name without the suffix.
	 */
	public String getThumbnail() {
		return thumbnail + ".png";
	}

	public void setThumbnail(String thumbnail) {
		this.thumbnail = thumbnail;
	}

	@Override
	public IXmlElement toXml() {
		IXmlElement xml = super.toXml();
		if (StringUtils.isNotBlank(desc)) {
			IXmlElement descElm = XmlUtil.createNode("Desc");
			XmlUtil.addCdata(descElm, desc);
			xml.addChild(descElm);
		}
		if (thumbnail != null) {
			IXmlElement thumbnailElm = XmlUtil.createNode("Thumbnail");
			thumbnailElm.setAttribute("file", thumbnail);
			xml.addChild(thumbnailElm);
		}
		return xml;
	}

	public void cardFrmoXml(IXmlElement xml) {
		super.fromXml(xml);
		// Desc and Thumbnail are looked up under the Target child of the given element, not on the
		// element itself.
		IXmlElement targetElm = xml.getChild("Target");
		IXmlElement descElm = targetElm.getChild("Desc");
		if (descElm != null) {
			desc = descElm.getText();
		}
		IXmlElement thumbnailElm = targetElm.getChild("Thumbnail");
		if (thumbnailElm != null) {
			thumbnail = thumbnailElm.getAttribute("file");
		}
	}
}
