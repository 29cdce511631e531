/*
 * Keeps a book's pages, outside references and data description, and turns them into a ModelBook
 * XML tree and back. toXml writes the version and then ModelPage, Reference and Meta elements in
 * that order; fromXml checks the version first, then replaces all three parts from the element's
 * direct children. getModelClass, used by the JSON decoder, and newModel, used when reading XML,
 * map a type to the same class, so both paths build the same model for a page. fixReferences
 * copies targets from stored references onto matching ones, and lookupUsedMetaFields collects the
 * field names that card and analysis models place.
 */
package com.dornemex.bos.qing.core.model.analysis;

import com.dornemex.bos.qing.common.xml.IXmlElement;
import com.dornemex.bos.qing.common.xml.XmlUtil;
import com.dornemex.bos.qing.core.exception.PersistentModelTooModernException;
import com.dornemex.bos.qing.core.model.analysis.common.AnalyticalField;
import com.dornemex.bos.qing.core.model.analysis.common.OutsideReference;
import com.dornemex.bos.qing.core.model.analysis.common.brief.WarningRuleDefinition;
import com.dornemex.bos.qing.core.model.analysis.longer.AnalyticalModel;
import com.dornemex.bos.qing.core.model.analysis.square.SquareModel;
import com.dornemex.bos.qing.core.model.meta.DataType;
import com.dornemex.bos.qing.core.model.meta.Meta;
import com.dornemex.bos.qing.core.model.meta.MetaField;
import com.dornemex.bos.qing.core.model.meta.MetaTable;
import com.dornemex.bos.qing.core.model.meta.view.MetaTableSubView;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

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

    /**
     * fromXml replaces this list with a new one, so a list taken earlier from getPages no longer
     * belongs to the book.
     */
    private List<ModelPage> pages = new ArrayList<ModelPage>();

    private List<OutsideReference> references = new ArrayList<OutsideReference>();

    /**
     * Null when the book has no data description; toXml then writes no Meta element.
     */
    private Meta meta;

    public List<ModelPage> getPages() {
        // The live list: pages added or removed through it are written by the next toXml.
        return pages;
    }

    public Meta getMeta() {
        return meta;
    }

    /**
     * The book's outside references.
     */
    public List<OutsideReference> pickReferences() {
        // The live list, so setters called on its references change what toXml writes.
        return references;
    }

    /**
     * Points the book's references at the targets stored for them, matched by uid.
     */
    public void fixReferences(List<OutsideReference> storedReferences) {
        // Every pair is compared, so when several stored references share a uid the last one wins.
        // A reference with a null uid is never matched. Id and path are copied even when null,
        // while the name is only replaced by a non-null one; e.g. a stored {uid "a", refToId "7",
        // refName null} sets refToId to "7" and keeps the book's name.
        for (OutsideReference reference : references) {
            for (OutsideReference stored : storedReferences) {
                if (reference.getUid() != null && reference.getUid().equals(stored.getUid())) {
                    reference.setRefToId(stored.getRefToId());
                    reference.setRefToFullPath(stored.getRefToFullPath());
                    if (stored.getRefName() != null) {
                        reference.setRefName(stored.getRefName());
                    }
                }
            }
        }
    }

    /**
     * The names ("table.field") of the meta fields that the pages' models place.
     */
    public Set<String> lookupUsedMetaFields() {
        // The insertion-ordered set keeps the order names are first met and drops repeats, so
        // "t.a" placed on two pages appears once.
        Set<String> names = new LinkedHashSet<String>();
        for (ModelPage page : pages) {
            List<AnalyticalField> fields = new ArrayList<AnalyticalField>();
            // Pages whose model is neither a card nor an analysis add no fields.
            if (page.model instanceof SquareModel) {
                fields.addAll(((SquareModel) page.model).getChartModel().getFieldSet().getFields());
            } else if (page.model instanceof AnalyticalModel) {
                AnalyticalModel analyticalModel = (AnalyticalModel) page.model;
                fields.addAll(analyticalModel.getColumn().getFields());
                fields.addAll(analyticalModel.getRow().getFields());
                fields.addAll(analyticalModel.getMarkFieldSet().getFields());
            }
            for (AnalyticalField field : fields) {
                names.add(field.getName());
            }
        }
        return names;
    }

    public IXmlElement toXml() {
        IXmlElement root = XmlUtil.createNode("ModelBook");
        root.setAttribute("version", String.valueOf(VERSION));
        for (ModelPage page : pages) {
            IXmlElement pageNode = XmlUtil.createNode("ModelPage");
            // A null page name is written as "", so after reading back the name is "" rather than
            // null.
            pageNode.setAttribute("name", page.name == null ? "" : page.name);
            IXmlElement modelNode = XmlUtil.createNode("Model");
            modelNode.setAttribute("type", page.model.getType() == null ? "" : page.model.getType());
            // Only each rule's name is stored; a rule is rebuilt from that name alone when
            // reading.
            for (WarningRuleDefinition rule : page.model.getWarningRuleDefinitions()) {
                IXmlElement ruleNode = XmlUtil.createNode("WarningRule");
                ruleNode.setAttribute("name", rule.getName());
                modelNode.addChild(ruleNode);
            }
            // The subclass adds its content after the WarningRule children, so fromXmlMore sees
            // the same element with the rules already read.
            page.model.toXmlMore(modelNode);
            pageNode.addChild(modelNode);
            root.addChild(pageNode);
        }
        for (OutsideReference reference : references) {
            IXmlElement referenceNode = XmlUtil.createNode("Reference");
            // Null values are skipped, so an absent attribute reads back as null; refName is not
            // stored here and comes back only through fixReferences.
            for (String[] attribute : new String[][] { { "uid", reference.getUid() }, { "refType", reference.getRefType() },
                    { "refToId", reference.getRefToId() }, { "refToFullPath", reference.getRefToFullPath() } }) {
                if (attribute[1] != null) {
                    referenceNode.setAttribute(attribute[0], attribute[1]);
                }
            }
            root.addChild(referenceNode);
        }
        if (meta != null) {
            root.addChild(metaToXml(meta));
        }
        return root;
    }

    public void fromXml(IXmlElement node) throws PersistentModelTooModernException {
        String version = node.getAttribute("version");
        // A missing or empty version counts as readable; with VERSION 1, "2" is refused and "1" or
        // "0" is read. A version that is not a number throws NumberFormatException. The check
        // comes before any field is replaced, so a refused book keeps its previous content.
        if (version != null && version.length() > 0 && Integer.parseInt(version) > VERSION) {
            throw new PersistentModelTooModernException(version);
        }
        pages = new ArrayList<ModelPage>();
        for (IXmlElement pageNode : node.searchChildren("ModelPage")) {
            ModelPage page = new ModelPage();
            page.name = pageNode.getAttribute("name");
            IXmlElement modelNode = pageNode.getChild("Model");
            // A page without a Model element keeps the PageModel with a null type that ModelPage
            // starts with.
            if (modelNode != null) {
                page.model = newModel(modelNode.getAttribute("type"));
                for (IXmlElement ruleNode : modelNode.searchChildren("WarningRule")) {
                    // The model is new, so its rule list starts empty and holds only the rules
                    // read here.
                    page.model.getWarningRuleDefinitions().add(new WarningRuleDefinition(ruleNode.getAttribute("name")));
                }
                page.model.fromXmlMore(modelNode);
            }
            pages.add(page);
        }
        // Stored references are read without refName; that value is set later only by
        // fixReferences.
        references = new ArrayList<OutsideReference>();
        for (IXmlElement referenceNode : node.searchChildren("Reference")) {
            OutsideReference reference = new OutsideReference();
            reference.setUid(referenceNode.getAttribute("uid"));
            reference.setRefType(referenceNode.getAttribute("refType"));
            reference.setRefToId(referenceNode.getAttribute("refToId"));
            reference.setRefToFullPath(referenceNode.getAttribute("refToFullPath"));
            references.add(reference);
        }
        IXmlElement metaNode = node.getChild("Meta");
        meta = metaNode == null ? null : metaFromXml(metaNode);
    }

    /**
     * The class of the model of the type: a card, an analysis, or a plain model of any other type.
     */
    public static Class<? extends AbstractQingModel> getModelClass(String type) {
        // Types are compared with equals on the constants, so a null or unknown type, such as
        // "map", gives PageModel.
        if (SquareModel.TYPE.equals(type)) {
            return SquareModel.class;
        }
        if (AnalyticalModel.TYPE.equals(type)) {
            return AnalyticalModel.class;
        }
        return PageModel.class;
    }

    /**
     * Must choose the same class as getModelClass for each type, or a page read from XML and the
     * same page read from JSON would hold different model classes.
     */
    private static AbstractQingModel newModel(String type) {
        if (SquareModel.TYPE.equals(type)) {
            return new SquareModel();
        }
        if (AnalyticalModel.TYPE.equals(type)) {
            return new AnalyticalModel();
        }
        // The unknown type is kept on the model, so toXml writes it back unchanged.
        return new PageModel(type);
    }

    private static IXmlElement metaToXml(Meta meta) {
        IXmlElement metaNode = XmlUtil.createNode("Meta");
        for (MetaTable table : meta.getTables()) {
            IXmlElement tableNode = XmlUtil.createNode("Table");
            XmlUtil.writeAttrWhenExist(tableNode, "name", table.getName());
            XmlUtil.writeAttrWhenExist(tableNode, "displayName", table.getDisplayName());
            for (MetaField field : table.getFields()) {
                IXmlElement fieldNode = XmlUtil.createNode("Field");
                XmlUtil.writeAttrWhenExist(fieldNode, "name", field.getPureName());
                XmlUtil.writeAttrWhenExist(fieldNode, "displayName", field.getPureDisplayName());
                // The enum's name is stored, so metaFromXml can restore it with DataType.valueOf.
                XmlUtil.writeAttrWhenExist(fieldNode, "dataType", field.getDataType() == null ? null : field.getDataType().name());
                // Always written, unlike the other field attributes, so a stored field always
                // carries its flag.
                fieldNode.setAttribute("userCreated", String.valueOf(field.isUserCreated()));
                tableNode.addChild(fieldNode);
            }
            // The table's own items sit directly under Table and each sub-view's under its
            // SubView; since searchChildren looks only at direct children, the two sets do not mix
            // when read back.
            viewItemsToXml(tableNode, table.getViewItems());
            // A null sub-view list writes no SubView elements, and reading then gives an empty
            // list rather than null.
            if (table.getSubViews() != null) {
                for (MetaTableSubView subView : table.getSubViews()) {
                    IXmlElement subViewNode = XmlUtil.createNode("SubView");
                    viewItemsToXml(subViewNode, subView.getViewItems());
                    tableNode.addChild(subViewNode);
                }
            }
            metaNode.addChild(tableNode);
        }
        return metaNode;
    }

    private static void viewItemsToXml(IXmlElement node, List<String> viewItems) {
        if (viewItems != null) {
            for (String viewItem : viewItems) {
                IXmlElement itemNode = XmlUtil.createNode("ViewItem");
                itemNode.setAttribute("name", viewItem);
                node.addChild(itemNode);
            }
        }
    }

    private static Meta metaFromXml(IXmlElement metaNode) {
        List<MetaTable> tables = new ArrayList<MetaTable>();
        for (IXmlElement tableNode : metaNode.searchChildren("Table")) {
            MetaTable table = new MetaTable();
            table.setName(tableNode.getAttribute("name"));
            table.setDisplayName(tableNode.getAttribute("displayName"));
            for (IXmlElement fieldNode : tableNode.searchChildren("Field")) {
                MetaField field = new MetaField();
                field.setPureName(fieldNode.getAttribute("name"));
                field.setPureDisplayName(fieldNode.getAttribute("displayName"));
                String dataType = fieldNode.getAttribute("dataType");
                // A dataType name that is not a DataType constant throws IllegalArgumentException
                // and stops reading of the whole book.
                field.setDataType(dataType == null ? null : DataType.valueOf(dataType));
                // parseBoolean gives false for an absent attribute and true only for "true" in any
                // letter case.
                field.setUserCreated(Boolean.parseBoolean(fieldNode.getAttribute("userCreated")));
                table.getFields().add(field);
            }
            table.setViewItems(viewItemsFromXml(tableNode));
            List<MetaTableSubView> subViews = new ArrayList<MetaTableSubView>();
            for (IXmlElement subViewNode : tableNode.searchChildren("SubView")) {
                MetaTableSubView subView = new MetaTableSubView();
                subView.setViewItems(viewItemsFromXml(subViewNode));
                subViews.add(subView);
            }
            table.setSubViews(subViews);
            tables.add(table);
        }
        Meta meta = new Meta();
        meta.setTables(tables);
        return meta;
    }

    private static List<String> viewItemsFromXml(IXmlElement node) {
        List<String> viewItems = new ArrayList<String>();
        for (IXmlElement itemNode : node.searchChildren("ViewItem")) {
            // A ViewItem without a name attribute adds a null entry.
            viewItems.add(itemNode.getAttribute("name"));
        }
        return viewItems;
    }

    /**
     * One page of the book.
     */
    public static class ModelPage {

        private String name;

        /**
         * Starts as a model with a null type, which a page keeps when the stored page has no Model
         * element.
         */
        private AbstractQingModel model = new PageModel(null);

        public IQingModel getModel() {
            return model;
        }
    }

    /**
     * A model of a type this program keeps only with its warning rules.
     */
    private static class PageModel extends AbstractQingModel {

        PageModel() {
            this(null);
        }

        PageModel(String type) {
            super(type);
        }
    }
}
