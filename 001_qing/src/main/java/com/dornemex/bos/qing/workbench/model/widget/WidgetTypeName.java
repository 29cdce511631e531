/*
 * Maps each widget type to its implementing class and uses the constant's name as both the XML
 * element name and the JSON type name, so the Square constant gives Square. Name lookups go
 * through valueOf, so matching is exact and case-sensitive.
 */
package com.dornemex.bos.qing.workbench.model.widget;

import com.dornemex.bos.qing.workbench.exception.WorkbenchParseException;

public enum WidgetTypeName {
	Page(Page.class),
	Square(Square.class),
	LongPainting(LongPainting.class),
	QingReport(QingReport.class),
	ExtReport(ExtReport.class),
	Metrics(Metrics.class),
	Dashboard(Dashboard.class);

	private Class<? extends AbstractWidget> _class;

	private WidgetTypeName(Class<? extends AbstractWidget> clazz) {
		this._class = clazz;
	}

	public Class<? extends AbstractWidget> getWidgetClass() {
		return _class;
	}

	public String toXmlNodeName() {
		return this.name();
	}
	
	public String toJsonTypeName() {
		return this.name();
	}

	public static WidgetTypeName fromXmlNodeName(String xmlNodeName) throws WorkbenchParseException {
		try {
			return WidgetTypeName.valueOf(xmlNodeName);
		} catch (IllegalArgumentException ex) {
			// Unknown XML names come out as WorkbenchParseException, while fromJsonTypeName lets
			// IllegalArgumentException through.
			throw new WorkbenchParseException(ex);
		}
	}
	
	public static WidgetTypeName fromJsonTypeName(String typeName) {
		return WidgetTypeName.valueOf(typeName);
	}
	
	public AbstractWidget createWidget() throws InstantiationException, IllegalAccessException {
		AbstractWidget widget = _class.newInstance();
		return widget;
	}
}
