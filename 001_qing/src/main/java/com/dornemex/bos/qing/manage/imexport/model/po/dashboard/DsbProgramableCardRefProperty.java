/*
 * Carries a reference to a programmable card for export. The constructor fixes the reference type
 * to the programableCard enum name, toXml writes type and uid onto a programablecard child under a
 * versioned Data root, and fromXml reads both back from that child.
 */
package com.dornemex.bos.qing.manage.imexport.model.po.dashboard;

import com.dornemex.bos.qing.common.ref.model.RefTypeEnum;
import com.dornemex.bos.qing.common.xml.IXmlElement;
import com.dornemex.bos.qing.common.xml.XmlUtil;
import com.dornemex.bos.qing.data.exception.ModelParseException;

public class DsbProgramableCardRefProperty extends AbstractExportRefProperty {

    private static final String VERSION = "20190810";

    /**
     * Presetting refType means toXml writes the type even when a caller sets only the uid.
     */
    public DsbProgramableCardRefProperty() {
        super.setRefType(RefTypeEnum.programableCard.name());
    }

    @Override
    public IXmlElement toXml() {
        IXmlElement root = XmlUtil.createNode("Data");
        root.setAttribute("version", VERSION);
        IXmlElement dsbSpElement = XmlUtil.createNode("programablecard");
        if (refType != null) {
            dsbSpElement.setAttribute("refType", refType);
        }
        if (uid != null) {
            dsbSpElement.setAttribute("uid", uid);
        }

        root.addChild(dsbSpElement);
        return root;
    }

    @Override
    public void fromXml(IXmlElement element) throws ModelParseException {
        // Reassigns refType from the XML, replacing the default set by the constructor.
        IXmlElement dsbSpElement = element.getChild("programablecard");
        this.refType = dsbSpElement.getAttribute("refType");
        this.uid = dsbSpElement.getAttribute("uid");

    }
}
