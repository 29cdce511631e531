/*
 * Widget that refers to another object through a ReferenceMap and has an optional refresh timing.
 * Both go into its XML element as the ref and refreshTiming attributes, next to the common widget
 * attributes.
 */
package com.dornemex.bos.qing.workbench.model.widget;

import com.dornemex.bos.qing.common.xml.IXmlElement;
import com.dornemex.bos.qing.common.xml.XmlUtil;
import com.dornemex.bos.qing.workbench.exception.WorkbenchParseException;
import com.dornemex.bos.qing.workbench.model.IReference;
import com.dornemex.bos.qing.workbench.model.ReferenceMap;

public class ExtReport extends AbstractWidget implements IReference {
	private ReferenceMap ref;
	/**
	 * Null means never set; getRefreshTiming reports that as 0.
	 */
	private Integer refreshTiming;

	@Override
	protected WidgetTypeName getWidgetTypeName() {
		return WidgetTypeName.ExtReport;
	}
	
	@Override
	public void setRef(ReferenceMap ref) {
		this.ref = ref;
	}
	
	@Override
	public ReferenceMap getRef() {
		return ref;
	}
	
	public void setRefreshTiming(int millisecond) {
		this.refreshTiming = millisecond;
	}
	
	public int getRefreshTiming() {
		return refreshTiming == null ? 0 : refreshTiming.intValue();
	}

	@Override
	protected void toXmlMore(IXmlElement node) {
		// ref must be non-null here because its uid is read without a check.
		XmlUtil.writeAttrWhenExist(node, "ref", ref.getUid());
		XmlUtil.writeAttrIntWhenExist(node, "refreshTiming", refreshTiming);
	}

	@Override
	protected void fromXmlMore(IXmlElement node) throws WorkbenchParseException {
		// A fresh ReferenceMap carrying just the uid replaces any earlier reference.
		this.ref = new ReferenceMap();
		this.ref.setUid(XmlUtil.readAttrWhenExist(node, "ref"));
		this.refreshTiming = XmlUtil.readAttrIntWhenExist(node, "refreshTiming");
	}
}
