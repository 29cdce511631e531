/*
 * Keeps a process-wide registry of handlers, one per IntegratedType, each able to parse its own
 * sub node of an integrated XML element. Handlers are added through regist, and
 * getIntegrationFromXml offers the same element to every registered handler, collecting the
 * non-null results by type.
 */
package com.dornemex.bos.qing.imexport.model.integration;

import com.dornemex.bos.qing.common.xml.IXmlElement;
import com.dornemex.bos.qing.imexport.model.Integration;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

/**
 * 某类导入导出文件的 Integrated 节点接口，以回调接口方式进行ioc
 */
public class IntegratedXmlHelper {
    public static interface IGetIntegrationFromXml {
        public Integration.AbstractIntegratedSubNode fromXml(IXmlElement xml, String type, String version);
    }

    private static ConcurrentMap<IntegratedType, IGetIntegrationFromXml> xmlHandlers = new ConcurrentHashMap<IntegratedType, IGetIntegrationFromXml>();

    public static Map<IntegratedType, Integration.AbstractIntegratedSubNode> getIntegrationFromXml(IXmlElement xml,
            String type, String version) {
        Map<IntegratedType, Integration.AbstractIntegratedSubNode> rs = new HashMap<IntegratedType, Integration.AbstractIntegratedSubNode>(10);

        // With no handlers registered an empty map is returned, so handlers must be registered
        // before import parses this element.
        if (xmlHandlers.isEmpty()) {
            return rs;
        }

        Set<Map.Entry<IntegratedType, IGetIntegrationFromXml>> entrySet = xmlHandlers.entrySet();
        for (Map.Entry<IntegratedType, IGetIntegrationFromXml> entry : entrySet) {
            Integration.AbstractIntegratedSubNode subNode = entry.getValue().fromXml(xml, type, version);
            if (subNode != null) {
                rs.put(entry.getKey(), subNode);
            }
        }

        return rs;
    }

    public static void regist(IntegratedType type, IGetIntegrationFromXml xmlHandler) {
        // putIfAbsent keeps the first handler registered for a type; later registrations for the
        // same type are ignored.
        xmlHandlers.putIfAbsent(type, xmlHandler);
    }

}
