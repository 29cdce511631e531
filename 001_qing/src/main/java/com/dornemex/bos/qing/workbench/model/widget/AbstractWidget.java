/*
 * Base for layout widgets: holds the name, display name, position, size and lock flags they share,
 * and turns them into or out of an XML element. toXml and fromXml handle these shared attributes
 * first and then call the subclass hook toXmlMore or fromXmlMore for type-specific data. A
 * subclass therefore only supplies its type name and its extra attributes.
 */
package com.dornemex.bos.qing.workbench.model.widget;

import com.dornemex.bos.qing.common.xml.IXmlElement;
import com.dornemex.bos.qing.common.xml.XmlUtil;
import com.dornemex.bos.qing.workbench.exception.WorkbenchParseException;

public abstract class AbstractWidget {
	/**
	 * Set during construction from the subclass's getWidgetTypeName, so that method must not
	 * depend on subclass fields, which are not yet initialized at that point.
	 */
	private String widgetType = this.getWidgetTypeName().toJsonTypeName();//序列化时需要用
	private String name;
	private String displayName;
	private int x, y, width, height;
	private Boolean widthLocked;
	private Boolean heightLocked;

	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getDisplayName() {
		return displayName;
	}
	public void setDisplayName(String displayName) {
		this.displayName = displayName;
	}
	
	public void setRectangle(int x, int y, int width, int height) {
		this.x = x;
		this.y = y;
		this.width = width;
		this.height = height;
	}
	
	public void setWidthLocked(boolean locked) {
		// A false argument is stored as null rather than Boolean.FALSE, leaving the field either
		// true or null.
		this.widthLocked = locked ? true : null;
	}
	
	public void setHeightLocked(boolean locked) {
		this.heightLocked = locked ? true : null;
	}
	
	public IXmlElement toXml() {
		// The element name is the widget type name, so a Page writes a Page element, which
		// AbstractContainer later reads back through WidgetTypeName.
		IXmlElement node = XmlUtil.createNode(this.getWidgetTypeName().toXmlNodeName());
		
		node.setAttribute("name", name);
		
		XmlUtil.writeAttrWhenExist(node, "displayName", displayName);
		
		node.setAttribute("x", String.valueOf(x));
		node.setAttribute("y", String.valueOf(y));
		node.setAttribute("width", String.valueOf(width));
		node.setAttribute("height", String.valueOf(height));
		
		XmlUtil.writeAttrBoolWhenExist(node, "widthLocked", widthLocked);
		XmlUtil.writeAttrBoolWhenExist(node, "heightLocked", heightLocked);
		
		toXmlMore(node);
		
		return node;
	}
	
	public void fromXml(IXmlElement node) throws WorkbenchParseException {
		try {
			// A missing name aborts parsing as WorkbenchParseException, while displayName may be
			// absent.
			name = XmlUtil.readAttrNotNull(node, "name");
			displayName = XmlUtil.readAttrWhenExist(node, "displayName");
		} catch (XmlUtil.NullException ex) {
			throw new WorkbenchParseException(ex);
		}
		
		Integer x = XmlUtil.readAttrIntWhenExist(node, "x");
		// Absent coordinates and sizes all become 0.
		this.x = (x == null) ? 0 : x.intValue();
		
		Integer y = XmlUtil.readAttrIntWhenExist(node, "y");
		this.y = (y == null) ? 0 : y.intValue();
		
		Integer w = XmlUtil.readAttrIntWhenExist(node, "width");
		this.width = (w == null) ? 0 : w.intValue();
		
		Integer h = XmlUtil.readAttrIntWhenExist(node, "height");
		this.height = (h == null) ? 0 : h.intValue();
		
		widthLocked = XmlUtil.readAttrBoolWhenExist(node, "widthLocked");
		heightLocked = XmlUtil.readAttrBoolWhenExist(node, "heightLocked");
		
		fromXmlMore(node);
	}
	
	protected abstract WidgetTypeName getWidgetTypeName();
	
	protected abstract void toXmlMore(IXmlElement node);
	
	protected abstract void fromXmlMore(IXmlElement node) throws WorkbenchParseException;
}
