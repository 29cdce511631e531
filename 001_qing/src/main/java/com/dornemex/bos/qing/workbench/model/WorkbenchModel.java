/*
 * Holds one Page of widgets and converts it to and from a QingWorkbench XML root stamped with
 * VERSION. Widgets that implement IReference are bound to a ReferenceMap. pickReferences collects
 * those bindings, fixReferences replaces them with fresh ones matched by uid, and getWidget finds
 * the widget bound to a given uid. Only the page's direct children, read through getChild, are
 * examined.
 */
package com.dornemex.bos.qing.workbench.model;

import com.dornemex.bos.qing.common.xml.IXmlElement;
import com.dornemex.bos.qing.common.xml.XmlUtil;
import com.dornemex.bos.qing.workbench.exception.AbstractWorkbenchException;
import com.dornemex.bos.qing.workbench.exception.WorkbenchParseException;
import com.dornemex.bos.qing.workbench.model.widget.AbstractWidget;
import com.dornemex.bos.qing.workbench.model.widget.Page;
import com.dornemex.bos.qing.workbench.model.widget.WidgetTypeName;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 数据工作室和仪表盘模型
 *
 */
public class WorkbenchModel {
    /**
     * 语法版本
     */
    private static final String VERSION = "202301208";

	private Page page;
	
	/**
	 * 空构造 
	 */
	public WorkbenchModel() {
	
	}

	public Page getPage() {
		return page;
	}

	public void setPage(Page page) {
		this.page = page;
	}
	
	
    /**
     * The page must be set before this call, because page.toXml is invoked on it directly.
     */
    public IXmlElement toXml() throws AbstractWorkbenchException {
        IXmlElement root = XmlUtil.createNode("QingWorkbench");
        root.setAttribute("version",VERSION);
        IXmlElement nodePage = page.toXml();
        root.addChild(nodePage);
        return root;
    }

    public void fromXml(IXmlElement root) throws AbstractWorkbenchException {
		// page节点
		IXmlElement nodePage = null;
		try {
			nodePage = XmlUtil.getChildNotNull(root, WidgetTypeName.Page.toXmlNodeName());
		} catch (XmlUtil.NullException e) {
			throw new WorkbenchParseException("<Page> not found.");
		}
        // A new Page replaces the old one only after the Page child is found, so a missing child
        // leaves the current page in place.
        page = new Page();
        page.fromXml(nodePage);
    }


    /**
     * 更新页面的模型引用，使用从元模型中获取的最新的引用进行覆盖
     * @param refItems 从元模型中获取的最新的引用集合
     */
    public void fixReferences(List<ReferenceMap> refItems) {
        // Indexes the fresh references by uid, and when two share a uid the later one wins.
        // Example: if the children are bound to uids a and b and refItems holds only a, then a
        // gets a new binding while b keeps its old one.
        Map<String, ReferenceMap> searching = new HashMap<String, ReferenceMap>(refItems.size());
        for(int i=0,c=refItems.size();i<c;i++){
            ReferenceMap item = refItems.get(i);
            searching.put(item.getUid(), item);
        }
        
    	for(int i=0,c=page.getChildrenCount();i<c;i++){
            AbstractWidget child =  page.getChild(i);
			if(child instanceof IReference){
			    IReference widget = (IReference) child;
                ReferenceMap ref = searching.get(widget.getRef().getUid());
				if(ref != null){
				    widget.setRef(ref);
				    // When refName is null the widget keeps its current name.
				    if(ref.getRefName() != null) { // 同步数据源名称
				        child.setName(ref.getRefName());
				    }
                }
			}
        }
    }
    
    /**
     * Returns one binding per IReference child, in child order and with duplicates included; an
     * empty page yields an empty list.
     */
    public List<ReferenceMap> pickReferences(){
    	List<ReferenceMap> refItems = new ArrayList<ReferenceMap>(2);
    	for(int i=0, c=page.getChildrenCount();i<c;i++){
    	    AbstractWidget child = page.getChild(i);
    		if(child instanceof IReference){
                IReference widget = (IReference) child;
                refItems.add(widget.getRef());
    		}
    	}
    	
    	return refItems;
    }
    
	/**
	 * 获得渲染该数据源的Widget对象
	 * @param refMap
	 */
    public AbstractWidget getWidget(ReferenceMap refMap){
        // Returns the first IReference child whose binding uid equals refMap's uid, or null when
        // there is no page or no child matches.
        if(page == null) {
            return null;
        }
        for(int i=0, c=page.getChildrenCount(); i<c; i++){
            AbstractWidget widget =  page.getChild(i);
            if(widget instanceof IReference){
                IReference ref = (IReference) widget;
                if(ref.getRef().getUid().equals(refMap.getUid())){
                    return widget;
                }
            }
        }
        return null;
    }
}
