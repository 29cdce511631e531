/*
 * Carries a dashboard picture reference (category and image names plus the inherited uid, type and
 * namespace) to and from XML. toXml builds a Data root tagged with a version and adds one
 * dsbPicture child that holds the values as attributes. fromXml reads those same attribute names
 * back from that child, so the two methods must keep using matching names.
 */
package com.dornemex.bos.qing.manage.imexport.model.po.dashboard;

import com.dornemex.bos.qing.common.xml.IXmlElement;
import com.dornemex.bos.qing.common.xml.XmlUtil;
import com.dornemex.bos.qing.data.exception.ModelParseException;

public class DsbPictureProperty extends AbstractExportRefProperty {
    /**
     * Written as the version attribute of the Data root; fromXml neither reads nor checks it.
     */
    private String VERSION = "20190524";

    private String categoryName;

    private String imageName;

    public String getCategoryName() {
        return categoryName;
    }

    public void setCategoryName(String categoryName) {
        this.categoryName = categoryName;
    }

    public String getImageName() {
        return imageName;
    }

    public void setImageName(String imageName) {
        this.imageName = imageName;
    }

    @Override
    public IXmlElement toXml() {
        IXmlElement root = XmlUtil.createNode("Data");
        root.setAttribute("version", VERSION);
        IXmlElement dsbSpElement = XmlUtil.createNode("dsbPicture");
        // A null name is left out of the element rather than written as an attribute.
        if (categoryName != null) {
            dsbSpElement.setAttribute("categoryName", categoryName);
        }
        if (imageName != null) {
            dsbSpElement.setAttribute("imageName", imageName);
        }
        if (categoryName != null) {
            dsbSpElement.setAttribute("refType", refType);
        }
        if (imageName != null) {
            dsbSpElement.setAttribute("uid", uid);
        }
        if (nameSpace != null) {
            dsbSpElement.setAttribute("nameSpace", nameSpace);
        }

        root.addChild(dsbSpElement);
        return root;
    }

    /**
     * Expects the Data root produced by toXml; each of the five fields is reassigned from the
     * same-named attribute of its dsbPicture child.
     */
    public void fromXml(IXmlElement root) throws ModelParseException {
        IXmlElement dsbSpElement = root.getChild("dsbPicture");
        this.categoryName = dsbSpElement.getAttribute("categoryName");
        this.imageName = dsbSpElement.getAttribute("imageName");
        this.refType = dsbSpElement.getAttribute("refType");
        this.uid = dsbSpElement.getAttribute("uid");
        this.nameSpace = dsbSpElement.getAttribute("nameSpace");
    }
}
