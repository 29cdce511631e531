package com.dornemex.bos.qing.core.model.analysis;

import com.dornemex.bos.qing.common.xml.IXmlElement;
import com.dornemex.bos.qing.common.xml.XmlUtil;
import com.dornemex.bos.qing.core.exception.PersistentModelTooModernException;
import com.dornemex.bos.qing.core.model.analysis.common.OutsideReference;
import com.dornemex.bos.qing.core.model.analysis.common.brief.WarningRuleDefinition;
import com.dornemex.bos.qing.core.model.meta.Meta;

import java.util.ArrayList;
import java.util.List;

/**
 * An analysis model book: pages, each holding one model and the warning rules it defines, the
 * references it makes to objects outside it, and the description of its data; stored as XML and
 * exchanged with the client as JSON.
 */
public class ModelBook {

    /**
     * The newest model version this program reads; a book of a higher version is refused.
     */
    public static final int VERSION = 1;

    private List<ModelPage> pages = new ArrayList<ModelPage>();

    private List<OutsideReference> references = new ArrayList<OutsideReference>();

    private Meta meta;

    public List<ModelPage> getPages() {
        return pages;
    }

    public Meta getMeta() {
        return meta;
    }

    /**
     * The book's outside references.
     */
    public List<OutsideReference> pickReferences() {
        return references;
    }

    /**
     * Points the book's references at the targets stored for them, matched by uid.
     */
    public void fixReferences(List<OutsideReference> storedReferences) {
        for (OutsideReference reference : references) {
            for (OutsideReference stored : storedReferences) {
                if (reference.getUid() != null && reference.getUid().equals(stored.getUid())) {
                    reference.setRefToId(stored.getRefToId());
                    reference.setRefToFullPath(stored.getRefToFullPath());
                }
            }
        }
    }

    public IXmlElement toXml() {
        IXmlElement root = XmlUtil.createNode("ModelBook");
        root.setAttribute("version", String.valueOf(VERSION));
        for (ModelPage page : pages) {
            IXmlElement pageNode = XmlUtil.createNode("ModelPage");
            pageNode.setAttribute("name", page.name == null ? "" : page.name);
            IXmlElement modelNode = XmlUtil.createNode("Model");
            modelNode.setAttribute("type", page.model.type == null ? "" : page.model.type);
            for (WarningRuleDefinition rule : page.model.getWarningRuleDefinitions()) {
                IXmlElement ruleNode = XmlUtil.createNode("WarningRule");
                ruleNode.setAttribute("name", rule.getName());
                modelNode.addChild(ruleNode);
            }
            pageNode.addChild(modelNode);
            root.addChild(pageNode);
        }
        for (OutsideReference reference : references) {
            IXmlElement referenceNode = XmlUtil.createNode("Reference");
            for (String[] attribute : new String[][] { { "uid", reference.getUid() }, { "refType", reference.getRefType() },
                    { "refToId", reference.getRefToId() }, { "refToFullPath", reference.getRefToFullPath() } }) {
                if (attribute[1] != null) {
                    referenceNode.setAttribute(attribute[0], attribute[1]);
                }
            }
            root.addChild(referenceNode);
        }
        return root;
    }

    public void fromXml(IXmlElement node) throws PersistentModelTooModernException {
        String version = node.getAttribute("version");
        if (version != null && version.length() > 0 && Integer.parseInt(version) > VERSION) {
            throw new PersistentModelTooModernException(version);
        }
        pages = new ArrayList<ModelPage>();
        for (IXmlElement pageNode : node.searchChildren("ModelPage")) {
            ModelPage page = new ModelPage();
            page.name = pageNode.getAttribute("name");
            page.model = new PageModel();
            IXmlElement modelNode = pageNode.getChild("Model");
            if (modelNode != null) {
                page.model.type = modelNode.getAttribute("type");
                for (IXmlElement ruleNode : modelNode.searchChildren("WarningRule")) {
                    page.model.warningRuleDefinitions.add(new WarningRuleDefinition(ruleNode.getAttribute("name")));
                }
            }
            pages.add(page);
        }
        references = new ArrayList<OutsideReference>();
        for (IXmlElement referenceNode : node.searchChildren("Reference")) {
            OutsideReference reference = new OutsideReference();
            reference.setUid(referenceNode.getAttribute("uid"));
            reference.setRefType(referenceNode.getAttribute("refType"));
            reference.setRefToId(referenceNode.getAttribute("refToId"));
            reference.setRefToFullPath(referenceNode.getAttribute("refToFullPath"));
            references.add(reference);
        }
    }

    /**
     * One page of the book.
     */
    public static class ModelPage {

        private String name;

        private PageModel model = new PageModel();

        public IQingModel getModel() {
            return model;
        }
    }

    /**
     * The model kept on a page: its type and its warning rules.
     */
    private static class PageModel implements IQingModel {

        private String type;

        private List<WarningRuleDefinition> warningRuleDefinitions = new ArrayList<WarningRuleDefinition>();

        public List<WarningRuleDefinition> getWarningRuleDefinitions() {
            return warningRuleDefinitions;
        }
    }
}
