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
 * The design-time model of a subject. So far it holds the sources and the extraction schedule,
 * and is stored as
 * {@code <Box><Sources><Source type=".." name=".." ../></Sources><Schedule ../></Box>}.
 */
public class Box {

    public static final String XML_NODE = "Box";

    private List<AbstractSource> sources = new ArrayList<AbstractSource>();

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

    public IXmlElement toXml() {
        IXmlElement root = XmlUtil.createNode(XML_NODE);
        IXmlElement sourcesNode = XmlUtil.createNode("Sources");
        for (AbstractSource source : sources) {
            sourcesNode.addChild(source.toXml());
        }
        root.addChild(sourcesNode);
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
        schedule = newSchedule;
    }
}
