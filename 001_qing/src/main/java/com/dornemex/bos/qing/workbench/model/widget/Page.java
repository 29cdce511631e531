/*
 * Container widget that adds nothing of its own: both hooks just delegate to AbstractContainer, so
 * its XML is the common attributes plus a Children element.
 */
package com.dornemex.bos.qing.workbench.model.widget;

import com.dornemex.bos.qing.common.xml.IXmlElement;
import com.dornemex.bos.qing.workbench.exception.WorkbenchParseException;

public class Page extends AbstractContainer {

	@Override
	protected WidgetTypeName getWidgetTypeName() {
		return WidgetTypeName.Page;
	}

	@Override
	protected void toXmlMore(IXmlElement node) {
		super.toXmlMore(node);
	}

	@Override
	protected void fromXmlMore(IXmlElement node) throws WorkbenchParseException {
		super.fromXmlMore(node);
	}
}
