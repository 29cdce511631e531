/*
 * Light-app publish target that extends the PublishTarget XML with layout, orientation, bottom
 * note, display style, app type and thumbnail capture settings, and reads them back in
 * lappFrmoXml. The capture settings live in a ThumbnailInfo whose fields become attributes of one
 * Thumbnail element, with the schedule stored as a JSON string. exportLappThumbnailFile writes
 * that ThumbnailInfo's model book into the export zip under "schema/", named from the same schema
 * id that getSchemaFileName uses.
 */
package com.dornemex.bos.qing.imexport.model.publish.target;

import com.dornemex.bos.qing.common.xml.IXmlElement;
import com.dornemex.bos.qing.common.xml.XmlUtil;
import com.dornemex.bos.qing.core.model.analysis.ModelBook;
import com.dornemex.bos.qing.publish.model.PublishTarget;
import com.dornemex.bos.qing.publish.thumbnail.model.ThumbnailInfo;
import com.dornemex.bos.qing.schedule.model.Schedule;
import com.dornemex.bos.qing.util.JsonUtil;
import com.dornemex.bos.qing.util.StringUtils;

import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * <pre>
 * Description:导出分享到轻应用
 * </pre>
 */
public class PublishToLapp extends PublishTarget {

	private String desc;// 描述
	private String layout_type;// 布局类型
	private String landscape;// 模板方向
	private String bottomAnnotation;// 底部注释
	private String displayStyle;// 显示模式
	private String tempThumbnailFile;// 缩略图
	private String themeType;
	private String themeName;
	private String appType;
	/**
	 * Holds the ids, capture area, scroll position, schedule and model book of the thumbnail; when
	 * null, the Thumbnail element gets at most the file attribute.
	 */
	private ThumbnailInfo thumbnailInfo;

	public ThumbnailInfo getThumbnailInfo() {
		return thumbnailInfo;
	}

	public void setThumbnailInfo(ThumbnailInfo thumbnailInfo) {
		this.thumbnailInfo = thumbnailInfo;
	}

	public String getDesc() {
		return desc;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

	public String getLayout_type() {
		return layout_type;
	}

	public void setLayout_type(String layout_type) {
		this.layout_type = layout_type;
	}

	public String getLandscape() {
		return landscape;
	}

	public void setLandscape(String landscape) {
		this.landscape = landscape;
	}

	public String getBottomAnnotation() {
		return bottomAnnotation;
	}

	public void setBottomAnnotation(String bottomAnnotation) {
		this.bottomAnnotation = bottomAnnotation;
	}

	public String getDisplayStyle() {
		return displayStyle;
	}

	public void setDisplayStyle(String displayStyle) {
		this.displayStyle = displayStyle;
	}

	public String getTempThumbnailFile() {
		// Appends ".png" to the stored name, e.g. "thumb1" becomes "thumb1.png"; toXml writes the
		// stored name without it.
		return this.tempThumbnailFile + ".png";
	}

	public void setTempThumbnailFile(String tempThumbnailFile) {
		this.tempThumbnailFile = tempThumbnailFile;
	}

	public String getThemeName() {
		return themeName;
	}

	public void setThemeName(String themeName) {
		this.themeName = themeName;
	}

	public String getAppType() {
		return appType;
	}

	public void setAppType(String appType) {
		this.appType = appType;
	}

	public String getThemeType() {
		return themeType;
	}

	public void setThemeType(String themeType) {
		this.themeType = themeType;
	}

	@Override
	public IXmlElement toXml() {
		IXmlElement xml = super.toXml();
		if (StringUtils.isNotBlank(desc)) {
			IXmlElement descElm = XmlUtil.createNode("Desc");
			XmlUtil.addCdata(descElm, desc);
			xml.addChild(descElm);
		}
		// The layout, Landscape, DisplayStyle and AppType elements are added whatever their field
		// holds, unlike Desc and BottomAnnotation, which are left out when blank.
		IXmlElement layoutTypeElm = XmlUtil.createNode("layout");
		layoutTypeElm.setAttribute("layout_type", layout_type);
		xml.addChild(layoutTypeElm);
		IXmlElement landscapeElm = XmlUtil.createNode("Landscape");
		landscapeElm.setAttribute("landscape", landscape);
		xml.addChild(landscapeElm);
		if (StringUtils.isNotBlank(bottomAnnotation)) {
			IXmlElement bottomAnnotationElm = XmlUtil
					.createNode("BottomAnnotation");
			XmlUtil.addCdata(bottomAnnotationElm, bottomAnnotation);
			xml.addChild(bottomAnnotationElm);
		}
		IXmlElement displayStyleElm = XmlUtil.createNode("DisplayStyle");
		displayStyleElm.setAttribute("displayStyle", displayStyle);
		xml.addChild(displayStyleElm);
		IXmlElement appTypeElm = XmlUtil.createNode("AppType");
		appTypeElm.setAttribute("appType", appType);
		xml.addChild(appTypeElm);
		// The Thumbnail element is created and added even when tempThumbnailFile and thumbnailInfo
		// are both null, so reading the XML back always finds it and builds a ThumbnailInfo.
		IXmlElement thumbnailElm = XmlUtil.createNode("Thumbnail");
		if (tempThumbnailFile != null) {
			thumbnailElm.setAttribute("file", tempThumbnailFile);
		}
		if (thumbnailInfo != null) {
			String analysisId = thumbnailInfo.getAnalysisId();
			if (StringUtils.isNotBlank(analysisId)) {
				thumbnailElm.setAttribute("analysisId", analysisId);
			}

			String publishId = thumbnailInfo.getPublishId();
			if (StringUtils.isNotBlank(publishId)) {
				thumbnailElm.setAttribute("publishId", publishId);
			}
			// Each capture value is turned into text with String.valueOf and written as its own
			// attribute; lappFrmoXml parses these back with Integer.parseInt.
			String apertureTop = String
					.valueOf(thumbnailInfo.getApertureTop());
			if (StringUtils.isNotBlank(apertureTop)) {
				thumbnailElm.setAttribute("apertureTop",
						String.valueOf(apertureTop));
			}
			String apertureLeft = String.valueOf(thumbnailInfo
					.getApertureLeft());
			if (StringUtils.isNotBlank(apertureLeft)) {
				thumbnailElm.setAttribute("apertureLeft", apertureLeft);
			}
			String apertureWidth = String.valueOf(thumbnailInfo
					.getApertureWidth());
			if (StringUtils.isNotBlank(apertureWidth)) {
				thumbnailElm.setAttribute("apertureWidth", apertureWidth);
			}
			String apertureHeight = String.valueOf(thumbnailInfo
					.getApertureHeight());
			if (StringUtils.isNotBlank(apertureHeight)) {
				thumbnailElm.setAttribute("apertureHeight", apertureHeight);
			}
			String scrollTop = String.valueOf(thumbnailInfo.getScrollTop());
			if (StringUtils.isNotBlank(scrollTop)) {
				thumbnailElm.setAttribute("scrollTop", scrollTop);
			}
			String scrollLeft = String.valueOf(thumbnailInfo.getScrollLeft());
			if (StringUtils.isNotBlank(scrollLeft)) {
				thumbnailElm.setAttribute("scrollLeft", scrollLeft);
			}
			String schemaId = thumbnailInfo.getSchemaId();
			if (StringUtils.isNotBlank(schemaId)) {
				thumbnailElm.setAttribute("schemaId", schemaId);
			}
			// The whole schedule is kept in one attribute as JSON, which lappFrmoXml decodes into
			// a Schedule.
			Schedule schedule = thumbnailInfo.getSchedule();
			if (schedule != null) {
				thumbnailElm.setAttribute("schedule",
						JsonUtil.encodeToString(schedule));
			}
		}
		xml.addChild(thumbnailElm);
		return xml;
	}

	public void lappFrmoXml(IXmlElement xml) {
		super.fromXml(xml);
		// All fields are read from the Target child of the given element.
		IXmlElement targetElm = xml.getChild("Target");
		IXmlElement descElm = targetElm.getChild("Desc");
		if (descElm != null) {
			desc = descElm.getText();
		}
		IXmlElement layoutElm = targetElm.getChild("layout");
		// Unlike the other elements, layout is read with no null check, so it must be present
		// under Target.
		this.layout_type = layoutElm.getAttribute("layout_type");
		IXmlElement landscapeElm = targetElm.getChild("Landscape");
		if (landscapeElm != null) {
			landscape = landscapeElm.getAttribute("landscape");
		}
		IXmlElement bottomAnnotationElm = targetElm
				.getChild("BottomAnnotation");
		if (bottomAnnotationElm != null) {
			bottomAnnotation = bottomAnnotationElm.getText();
		}
		IXmlElement displayStyleElm = targetElm.getChild("DisplayStyle");
		if (displayStyleElm != null) {
			displayStyle = displayStyleElm.getAttribute("displayStyle");
		}
		IXmlElement appTypeElm = targetElm.getChild("AppType");
		if (appTypeElm != null) {
			appType = appTypeElm.getAttribute("appType");
		}
		IXmlElement thumbnailElm = targetElm.getChild("Thumbnail");
		if (thumbnailElm != null) {
			tempThumbnailFile = thumbnailElm.getAttribute("file");
			// A new ThumbnailInfo replaces any earlier one whenever a Thumbnail element exists;
			// attributes missing from it leave the matching fields at their defaults.
			thumbnailInfo = new ThumbnailInfo();
			if (thumbnailElm.getAttribute("analysisId") != null) {
				thumbnailInfo.setAnalysisId(thumbnailElm
						.getAttribute("analysisId"));
			}
			if (thumbnailElm.getAttribute("publishId") != null) {
				thumbnailInfo.setPublishId(thumbnailElm
						.getAttribute("publishId"));
			}
			// Integer.parseInt needs whole-number text: "12" gives 12, while "12.5" throws
			// NumberFormatException.
			if (thumbnailElm.getAttribute("apertureTop") != null) {
				thumbnailInfo.setApertureTop(Integer.parseInt(thumbnailElm
						.getAttribute("apertureTop")));
			}
			if (thumbnailElm.getAttribute("apertureLeft") != null) {
				thumbnailInfo.setApertureLeft(Integer.parseInt(thumbnailElm
						.getAttribute("apertureLeft")));
			}
			if (thumbnailElm.getAttribute("apertureWidth") != null) {
				thumbnailInfo.setApertureWidth(Integer.parseInt(thumbnailElm
						.getAttribute("apertureWidth")));
			}
			if (thumbnailElm.getAttribute("apertureHeight") != null) {
				thumbnailInfo.setApertureHeight(Integer.parseInt(thumbnailElm
						.getAttribute("apertureHeight")));
			}
			if (thumbnailElm.getAttribute("scrollLeft") != null) {
				thumbnailInfo.setScrollLeft(Integer.parseInt(thumbnailElm
						.getAttribute("scrollLeft")));
			}
			if (thumbnailElm.getAttribute("scrollTop") != null) {
				thumbnailInfo.setScrollTop(Integer.parseInt(thumbnailElm
						.getAttribute("scrollTop")));
			}
			if (thumbnailElm.getAttribute("schedule") != null) {
				thumbnailInfo.setSchedule(JsonUtil.decodeFromString(
						thumbnailElm.getAttribute("schedule"), Schedule.class));
			}
			if (thumbnailElm.getAttribute("schemaId") != null) {
				thumbnailInfo.setSchemaId(thumbnailElm
						.getAttribute("schemaId"));
			}
		}
	}

	/**
	 * Builds the entry name from the schema id, e.g. id "s1" gives "s1.schema"; thumbnailInfo is
	 * read with no null check, so it must be set first.
	 */
	public String getSchemaFileName() {
		return thumbnailInfo.getSchemaId() + ".schema";
	}

	/**
	 * Writes nothing unless both thumbnailInfo and its model book are present; otherwise adds one
	 * zip entry holding the model book as XML. The entry is left open, and ZipOutputStream closes
	 * it on the next putNextEntry or when the stream is finished.
	 */
	public void exportLappThumbnailFile(ZipOutputStream zos) throws IOException {
		if (thumbnailInfo != null) {
			ModelBook modelBook = thumbnailInfo.getModelBook();
			if (modelBook != null) {
				// The path uses "/", so the entry name is the same on every platform, e.g.
				// "schema/s1.schema".
				String schemaContentFilePath = "schema/"
						+ thumbnailInfo.getSchemaId() + ".schema";
				zos.putNextEntry(new ZipEntry(schemaContentFilePath));
				IXmlElement element = modelBook.toXml();
				// The model book XML is written straight into the open zip entry.
				XmlUtil.save(element, zos);
			}
		}

	}
}
