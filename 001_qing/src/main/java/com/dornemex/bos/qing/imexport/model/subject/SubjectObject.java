/*
 * Holds one business theme for import and export: its group, its metadata, and optional
 * data-modeling and light-analysis parts. toXml writes a Subject element and exportFile writes the
 * parts' files into a zip, while fromXml rebuilds the object from such an element. The two
 * optional parts are handled only when present, and each receives the theme id or the type and
 * version it needs. endCleanFiles passes the clean-up call on to whichever parts are set.
 */
package com.dornemex.bos.qing.imexport.model.subject;

import com.dornemex.bos.qing.common.namespace.NameSpace;
import com.dornemex.bos.qing.common.xml.IXmlElement;
import com.dornemex.bos.qing.common.xml.XmlParsingException;
import com.dornemex.bos.qing.common.xml.XmlUtil;
import com.dornemex.bos.qing.data.exception.ModelParseException;
import com.dornemex.bos.qing.manage.model.ThemeGroupVO;
import com.dornemex.bos.qing.manage.model.ThemeVO;
import com.dornemex.bos.qing.util.StringUtils;

import java.io.IOException;
import java.util.zip.ZipOutputStream;

/**
 * 业务主题。
 *
 */
public class SubjectObject {
    
    // 业务主题分类
    private ThemeGroupVO themeGroupVO;

    // 业务主题元数据
    private ThemeVO themeVO;

    // 数据建模相关信息
    private DataModelingObject dataModelingObj;

    // 轻分析相关信息
    private AnalysisObject analysisObj;
    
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

    public AnalysisObject getAnalysisObj() {
        return analysisObj;
    }

    public void setAnalysisObj(AnalysisObject analysisObj) {
        this.analysisObj = analysisObj;
    }
    
    /**
     * Both themeVO and themeGroupVO are dereferenced, so both must be set before calling; only the
     * group name is written, as the category attribute.
     */
    public IXmlElement toXml() {
        String themeId = themeVO.getThemeID();
        IXmlElement subjectElement = XmlUtil.createNode("Subject");
        subjectElement.setAttribute("id", themeId);
        subjectElement.setAttribute("name", themeVO.getThemeName());
        // A preset theme is written under the system name space and any other theme under the user
        // one, which fromXml reads back into the preset flag.
        String nameSpace = themeVO.isPreset() ? NameSpace.system.toPersistance() : NameSpace.user.toPersistance();
        subjectElement.setAttribute("nameSpace", nameSpace);
        subjectElement.setAttribute("category", themeGroupVO.getThemeGroupName());

        // A null or blank description writes no Desc child, so after a round trip the description
        // stays unset rather than blank.
        if (StringUtils.isNotBlank(themeVO.getDescription())) {
            IXmlElement descElement = XmlUtil.createNode("Desc");
            XmlUtil.addCdata(descElement, themeVO.getDescription());
            subjectElement.addChild(descElement);
        }

        if (dataModelingObj != null) {
            // The data-modeling part is given the theme id to write, while the analysis part
            // builds its element on its own.
            subjectElement.addChild(dataModelingObj.toXml(themeId));
        }

        if (analysisObj != null) {
            subjectElement.addChild(analysisObj.toXml());
        }

        return subjectElement;
    }

    /**
     * themeVO is read only when a data-modeling part exists; with neither part set, nothing is
     * written to the stream.
     */
    public void exportFile(ZipOutputStream zos) throws IOException {
        if (dataModelingObj != null) {
            String themeId = themeVO.getThemeID();
            dataModelingObj.exportFile(themeId, zos);
        }

        if (analysisObj != null) {
            analysisObj.exportFile(zos);
        }
    }

    public void fromXml(IXmlElement subjectObjElement, String type, String version)
            throws ModelParseException, XmlParsingException, IOException {
        // fromXml always replaces both VOs with fresh ones holding only what the element carries,
        // but leaves dataModelingObj and analysisObj as they were when their child elements are
        // missing.
        themeGroupVO = new ThemeGroupVO();
        themeGroupVO.setThemeGroupName(subjectObjElement.getAttribute("category"));

        themeVO = new ThemeVO();
        themeVO.setThemeID(subjectObjElement.getAttribute("id"));
        themeVO.setThemeName(subjectObjElement.getAttribute("name"));
        // Only an exact match with the system form toXml writes marks the theme as preset, so a
        // missing attribute yields a user theme.
        themeVO.setPreset(NameSpace.system.toPersistance().equals(subjectObjElement.getAttribute("nameSpace")));
        IXmlElement descElement = subjectObjElement.getChild("Desc");
        if (descElement != null) {
            themeVO.setDescription(descElement.getText());
        }

        IXmlElement dataModelingElement = subjectObjElement.getChild("DataModeling");
        if (dataModelingElement != null) {
            dataModelingObj = new DataModelingObject();
            // type and version are passed unchanged to each part's parser.
            dataModelingObj.fromXml(dataModelingElement, type, version);
        }

        IXmlElement analysisElement = subjectObjElement.getChild("Analysis");
        if (analysisElement != null) {
            analysisObj = new AnalysisObject();
            analysisObj.fromXml(analysisElement, type, version);
        }
    }

    public void endCleanFiles() {
        if (dataModelingObj != null) {
            dataModelingObj.endCleanFiles();
        }
        if (analysisObj != null) {
            analysisObj.endCleanFiles();
        }
    }

}
