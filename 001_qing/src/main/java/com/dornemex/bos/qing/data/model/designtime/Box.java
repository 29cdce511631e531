package com.dornemex.bos.qing.data.model.designtime;

import com.dornemex.bos.qing.common.xml.IXmlElement;
import com.dornemex.bos.qing.common.xml.XmlUtil;
import com.dornemex.bos.qing.data.exception.ModelParseException;
import com.dornemex.bos.qing.data.util.SourceFactory;
import com.dornemex.bos.qing.schedule.exception.ScheduleModelParseException;
import com.dornemex.bos.qing.schedule.model.Schedule;

import java.util.ArrayList;
import java.util.List;

/**
 * The design-time model of a subject: its sources, the entities read from them and their joins,
 * who the scheduled extraction runs for, and the extraction schedule. It is stored as
 * {@code <Box><Sources><Source type=".." name=".." ../></Sources><Entities>..</Entities>
 * <Relations>..</Relations><BizUnionInnerEntityRelationsList>..</BizUnionInnerEntityRelationsList>
 * <ExtractConfig ../><Schedule ../></Box>}.
 */
public class Box {

    public static final String XML_NODE = "Box";

    private List<AbstractSource> sources = new ArrayList<AbstractSource>();

    private List<AbstractEntity> entities = new ArrayList<AbstractEntity>();

    private List<Relation> relations = new ArrayList<Relation>();

    private List<BizUnionInnerEntityRelations> bizUnionInnerEntityRelations = new ArrayList<BizUnionInnerEntityRelations>();

    /**
     * Null when the scheduled extraction runs for the owner only.
     */
    private ExtractConfig extractConfig;

    /**
     * Never null: a box without timed extraction has a schedule without a period.
     */
    private Schedule schedule = new Schedule();

    /**
     * The live list; callers add and remove sources through it.
     */
    public List<AbstractSource> getSources() {
        return sources;
    }

    public Schedule getSchedule() {
        return schedule;
    }

    /**
     * The live list.
     */
    public List<AbstractEntity> getEntities() {
        return entities;
    }

    /**
     * The live list.
     */
    public List<Relation> getRelations() {
        return relations;
    }

    /**
     * The live list.
     */
    public List<BizUnionInnerEntityRelations> getBizUnionInnerEntityRelations() {
        return bizUnionInnerEntityRelations;
    }

    public ExtractConfig getExtractConfig() {
        return extractConfig;
    }

    public void setExtractConfig(ExtractConfig extractConfig) {
        this.extractConfig = extractConfig;
    }

    /**
     * The uids of the macros the model uses, in a new list. The sources this build reads (the
     * host's business entities and uploaded files) take no macros, so it is empty.
     */
    public List<String> collectMacroUid() {
        return new ArrayList<String>();
    }

    public IXmlElement toXml() {
        IXmlElement root = XmlUtil.createNode(XML_NODE);
        IXmlElement sourcesNode = XmlUtil.createNode("Sources");
        for (AbstractSource source : sources) {
            sourcesNode.addChild(source.toXml());
        }
        root.addChild(sourcesNode);
        IXmlElement entitiesNode = XmlUtil.createNode("Entities");
        for (AbstractEntity entity : entities) {
            entitiesNode.addChild(entity.toXml());
        }
        root.addChild(entitiesNode);
        IXmlElement relationsNode = XmlUtil.createNode("Relations");
        for (Relation relation : relations) {
            relationsNode.addChild(relation.toXml());
        }
        root.addChild(relationsNode);
        IXmlElement innerRelationsNode = XmlUtil.createNode("BizUnionInnerEntityRelationsList");
        for (BizUnionInnerEntityRelations innerRelations : bizUnionInnerEntityRelations) {
            innerRelationsNode.addChild(innerRelations.toXml());
        }
        root.addChild(innerRelationsNode);
        if (extractConfig != null) {
            root.addChild(extractConfig.toXml());
        }
        if (schedule != null) {
            IXmlElement scheduleNode = XmlUtil.createNode("Schedule");
            schedule.toXml(scheduleNode);
            root.addChild(scheduleNode);
        }
        return root;
    }

    /**
     * Replaces the content with what toXml wrote. With strict, a root that is not a Box, a source
     * of unknown type or a bad schedule fails; without it, an unknown source is skipped and a bad
     * schedule is read as no schedule. Nothing is changed when it fails.
     */
    public void fromXml(IXmlElement root, boolean strict) throws ModelParseException {
        if (strict && !XML_NODE.equals(root.getName())) {
            throw new ModelParseException("Not a subject model: " + root.getName());
        }
        List<AbstractSource> newSources = new ArrayList<AbstractSource>();
        IXmlElement sourcesNode = root.getChild("Sources");
        if (sourcesNode != null) {
            for (IXmlElement sourceNode : sourcesNode.searchChildren(AbstractSource.XML_NODE)) {
                AbstractSource source;
                try {
                    source = SourceFactory.instanceFromXml(sourceNode);
                } catch (ModelParseException e) {
                    if (strict) {
                        throw e;
                    }
                    continue;
                }
                source.fromXml(sourceNode);
                newSources.add(source);
            }
        }
        List<AbstractEntity> newEntities = new ArrayList<AbstractEntity>();
        IXmlElement entitiesNode = root.getChild("Entities");
        if (entitiesNode != null) {
            // A union entity is the one element that carries an entityType.
            for (IXmlElement entityNode : entitiesNode.searchChildren(Entity.XML_NODE)) {
                AbstractEntity entity = entityNode.getAttribute("entityType") == null ? new Entity() : new UnionEntity();
                entity.fromXml(entityNode);
                newEntities.add(entity);
            }
        }
        List<Relation> newRelations = new ArrayList<Relation>();
        IXmlElement relationsNode = root.getChild("Relations");
        if (relationsNode != null) {
            for (IXmlElement relationNode : relationsNode.searchChildren(Relation.XML_NODE)) {
                Relation relation = new Relation();
                relation.fromXml(relationNode);
                newRelations.add(relation);
            }
        }
        List<BizUnionInnerEntityRelations> newInnerRelations = new ArrayList<BizUnionInnerEntityRelations>();
        IXmlElement innerRelationsNode = root.getChild("BizUnionInnerEntityRelationsList");
        if (innerRelationsNode != null) {
            for (IXmlElement node : innerRelationsNode.searchChildren(BizUnionInnerEntityRelations.XML_NODE)) {
                BizUnionInnerEntityRelations innerRelations = new BizUnionInnerEntityRelations();
                innerRelations.fromXml(node);
                newInnerRelations.add(innerRelations);
            }
        }
        ExtractConfig newExtractConfig = null;
        IXmlElement extractConfigNode = root.getChild(ExtractConfig.XML_NODE);
        if (extractConfigNode != null) {
            newExtractConfig = new ExtractConfig();
            newExtractConfig.fromXml(extractConfigNode);
        }
        Schedule newSchedule = new Schedule();
        IXmlElement scheduleNode = root.getChild("Schedule");
        if (scheduleNode != null) {
            try {
                newSchedule.fromXml(scheduleNode);
            } catch (ScheduleModelParseException e) {
                if (strict) {
                    throw new ModelParseException(e);
                }
                newSchedule = new Schedule();
            }
        }
        sources = newSources;
        entities = newEntities;
        relations = newRelations;
        bizUnionInnerEntityRelations = newInnerRelations;
        extractConfig = newExtractConfig;
        schedule = newSchedule;
    }
}
