/*
 * Holds integration sub-nodes keyed by IntegratedType, writes them as one Integrations XML element
 * and as zip entries, and reads them back through IntegratedXmlHelper. The map is created only on
 * the first addSubNode, so every reader checks it for null. Adding a node for a type that is
 * already present replaces the earlier node.
 */
package com.dornemex.bos.qing.imexport.model;

import com.dornemex.bos.qing.common.xml.IXmlElement;
import com.dornemex.bos.qing.common.xml.XmlUtil;
import com.dornemex.bos.qing.imexport.model.integration.IntegratedType;
import com.dornemex.bos.qing.imexport.model.integration.IntegratedXmlHelper;

import java.io.IOException;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.ZipOutputStream;

public class Integration {
	
	private static final String ELEMENT_NAME = "Integrations";

	private Map<IntegratedType, AbstractIntegratedSubNode> integrations;
	
	public void addSubNode(IntegratedType type, AbstractIntegratedSubNode node) {
		if(this.integrations == null) {
			this.integrations = new HashMap<>();
		}
		
		this.integrations.put(type, node);
	}

	public AbstractIntegratedSubNode getSubNodes(IntegratedType type) {
		if(this.integrations == null) {
			return null;
		}
		
		return this.integrations.get(type);
	}
	
	public boolean hasContent() {
		if(this.integrations == null) return false;
		return !this.integrations.isEmpty();
	}
	
	
	/**
	 * Returns null both when no node was added and when every node's toXml returns null, so
	 * callers must handle a missing element. Child order follows HashMap iteration, not insertion
	 * order.
	 */
	public IXmlElement toXml() {
		if (this.hasContent()) {
			IXmlElement xml = XmlUtil.createNode(ELEMENT_NAME);
			
			boolean stillEmpty = true;
			Collection<AbstractIntegratedSubNode> nodes = this.integrations.values();
			for (AbstractIntegratedSubNode node : nodes) {
				IXmlElement integratedNode = node.toXml();
				if (integratedNode != null) {
					stillEmpty = false;
					xml.addChild(integratedNode);
				}
			}
			
			if (stillEmpty) {
				return null;
			}
			return xml;
		}
		return null;
	}
	
	public void fromXml(IXmlElement metaElement, String type, String version) {

		IXmlElement integrationElement = metaElement.getChild(ELEMENT_NAME);
		// When the element is missing, the map keeps its current content. Otherwise the helper's
		// result replaces the whole map, dropping any nodes added before.
		if(integrationElement == null) return;
		integrations = IntegratedXmlHelper.getIntegrationFromXml(integrationElement, type, version);
	}

	/**
	 * Each node writes its own entries into the shared stream. Nothing is written when no node was
	 * added.
	 */
	public void exportFile(ZipOutputStream zos) throws IOException {
		if(!this.hasContent()) return;
		
		Collection<AbstractIntegratedSubNode> nodes = this.integrations.values();
		for (AbstractIntegratedSubNode node : nodes) {
			node.exportFile(zos);
		}
	}
	
	abstract public static class AbstractIntegratedSubNode {
		
		abstract public IXmlElement toXml();
		
		abstract public void exportFile(ZipOutputStream zos) throws IOException;
	}
}
