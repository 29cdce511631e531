/*
 * Widget that points at another object through a ReferenceMap and keeps only that reference's uid,
 * in a ref attribute of its XML element.
 */
package com.dornemex.bos.qing.workbench.model.widget;

import com.dornemex.bos.qing.common.xml.IXmlElement;
import com.dornemex.bos.qing.common.xml.XmlUtil;
import com.dornemex.bos.qing.workbench.model.IReference;
import com.dornemex.bos.qing.workbench.model.ReferenceMap;

public class Dashboard extends AbstractWidget implements IReference {
	private ReferenceMap ref;

	@Override
	public void setRef(ReferenceMap ref) {
		this.ref = ref;
	}

	@Override
	public ReferenceMap getRef() {
		return ref;
	}

	@Override
	protected WidgetTypeName getWidgetTypeName() {
		return WidgetTypeName.Dashboard;
	}

	@Override
	protected void toXmlMore(IXmlElement node) {
		// ref must be set before serializing, since its uid is read without a null check.
		XmlUtil.writeAttrWhenExist(node, "ref", ref.getUid());
	}

	@Override
	protected void fromXmlMore(IXmlElement node) {
		// Each read builds a new ReferenceMap holding only the uid.
		this.ref = new ReferenceMap();
		this.ref.setUid(XmlUtil.readAttrWhenExist(node, "ref"));
	}
}
