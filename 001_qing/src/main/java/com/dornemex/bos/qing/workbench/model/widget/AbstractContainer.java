/*
 * Keeps an ordered list of child widgets and carries it through XML. Writing nests each child's
 * own XML under one Children element. Reading maps each child element's name to a widget class,
 * creates that widget reflectively and lets it parse itself, so nested containers recurse.
 */
package com.dornemex.bos.qing.workbench.model.widget;

import com.dornemex.bos.qing.common.xml.IXmlElement;
import com.dornemex.bos.qing.common.xml.XmlUtil;
import com.dornemex.bos.qing.workbench.exception.WorkbenchParseException;

import java.util.ArrayList;
import java.util.List;

public abstract class AbstractContainer extends AbstractWidget {
	/**
	 * Null until setChildren or fromXmlMore runs; setChildren keeps the caller's list itself, not
	 * a copy.
	 */
	private List<AbstractWidget> widgets;

	public void setChildren(List<AbstractWidget> widgets) {
		this.widgets = widgets;
	}

	public int getChildrenCount() {
		return widgets == null ? 0 : widgets.size();
	}

	public AbstractWidget getChild(int idx) {
		return widgets.get(idx);
	}

	@Override
	protected void toXmlMore(IXmlElement node) {
		IXmlElement nodeChildren = XmlUtil.createNode("Children");
		if (widgets != null) {
			for (AbstractWidget widget : widgets) {
				IXmlElement nodeChild = widget.toXml();
				nodeChildren.addChild(nodeChild);
			}
		}
		node.addChild(nodeChildren);
	}

	@Override
	protected void fromXmlMore(IXmlElement node) throws WorkbenchParseException {
		// Reading replaces any earlier list, and a missing Children element leaves an empty list
		// rather than null.
		widgets = new ArrayList<AbstractWidget>();
		
		IXmlElement nodeChildren = node.getChild("Children");
		if(nodeChildren != null) {
			List<IXmlElement> childrenNodes = nodeChildren.getChildren();
			for(IXmlElement nodeChild : childrenNodes) {
				// An element name that matches no widget type stops parsing here with
				// WorkbenchParseException.
				WidgetTypeName widgetTypeName = WidgetTypeName.fromXmlNodeName(nodeChild.getName());
				AbstractWidget widget = null;
				try {
					widget = (AbstractWidget) widgetTypeName.getWidgetClass().newInstance();
				} catch (InstantiationException ex) {
					throw new WorkbenchParseException(ex);
				} catch (IllegalAccessException ex) {
					throw new WorkbenchParseException(ex);
				}
				widget.fromXml(nodeChild);
				widgets.add(widget);
			}
		}
	}
}
