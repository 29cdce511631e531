/*
 * Checks the workbench layout model in three forms: written to XML and parsed back, decoded from
 * JSON, and with its widget references collected and replaced. The XML test builds a page with one
 * widget of each of six types and expects type, order and attributes to survive. The JSON test
 * decodes two widgets by their widgetType, then swaps in fixed references, and a fixed reference
 * that carries a name also renames its widget.
 */
package com.dornemex.bos.qing.workbench.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.dornemex.bos.qing.common.xml.XmlUtil;
import com.dornemex.bos.qing.workbench.model.widget.AbstractWidget;
import com.dornemex.bos.qing.workbench.model.widget.Dashboard;
import com.dornemex.bos.qing.workbench.model.widget.ExtReport;
import com.dornemex.bos.qing.workbench.model.widget.LongPainting;
import com.dornemex.bos.qing.workbench.model.widget.Metrics;
import com.dornemex.bos.qing.workbench.model.widget.Page;
import com.dornemex.bos.qing.workbench.model.widget.QingReport;
import com.dornemex.bos.qing.workbench.model.widget.Square;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

/**
 * The workbench layout model: written as XML and read back, decoded from the client's JSON, and
 * its references picked and fixed.
 */
public class WorkbenchModelTest {

    /**
     * Bounded by both AbstractWidget and IReference, so any widget that holds a reference can be
     * named and given a uid-only reference, and is returned as its own type for further setup.
     */
    private static <T extends AbstractWidget & IReference> T widget(T widget, String name, String uid) {
        widget.setName(name);
        ReferenceMap ref = new ReferenceMap();
        ref.setUid(uid);
        widget.setRef(ref);
        return widget;
    }

    @Test
    public void xmlKeepsEveryWidgetTypeAndItsAttributes() throws Exception {
        Square square = widget(new Square(), "sq", "u1");
        // x 1, y 2, width 30, height 40, as the expected XML at the end of the test shows.
        square.setRectangle(1, 2, 30, 40);
        square.setWidthLocked(true);
        square.setRefreshTiming(5);
        ExtReport extReport = widget(new ExtReport(), "ext", "u5");
        // 9000 on the ExtReport, distinct from the Square's 5, checks that this type reads back
        // its own refresh timing.
        extReport.setRefreshTiming(9000);
        Page page = new Page();
        page.setName("page");
        page.setChildren(new ArrayList<AbstractWidget>(Arrays.<AbstractWidget>asList(square, widget(new LongPainting(), "lp", "u2"),
                widget(new QingReport(), "qr", "u3"), widget(new Metrics(), "me", "u4"), extReport, widget(new Dashboard(), "db", "u6"))));
        WorkbenchModel model = new WorkbenchModel();
        model.setPage(page);

        WorkbenchModel read = new WorkbenchModel();
        // Round trip through bytes: toXml, serialize, reparse to a root element, then fromXml into
        // a fresh model.
        read.fromXml(XmlUtil.loadRootElement(new ByteArrayInputStream(XmlUtil.toByteArray(model.toXml()))));

        List<Class<?>> types = new ArrayList<Class<?>>();
        for (int i = 0; i < read.getPage().getChildrenCount(); i++) {
            types.add(read.getPage().getChild(i).getClass());
        }
        // An ExtReport stays an ExtReport.
        assertEquals(Arrays.<Class<?>>asList(Square.class, LongPainting.class, QingReport.class, Metrics.class, ExtReport.class,
                Dashboard.class), types);
        Square readSquare = (Square) read.getPage().getChild(0);
        assertEquals("sq", readSquare.getName());
        assertEquals(5, readSquare.getRefreshTiming());
        assertEquals("u1", readSquare.getRef().getUid());
        assertEquals(9000, ((ExtReport) read.getPage().getChild(4)).getRefreshTiming());
        String xml = new String(XmlUtil.toByteArray(read.toXml()), "UTF-8");
        // The exact element text pins both the attribute names and their alphabetical order in the
        // output; a change to either breaks this match.
        assertTrue(xml, xml.contains("<Square height=\"40\" name=\"sq\" ref=\"u1\" refreshTiming=\"5\" width=\"30\" widthLocked=\"true\" x=\"1\" y=\"2\"/>"));
    }

    @Test
    public void jsonDecodesWidgetsByTypeAndReferencesArePickedAndFixed() {
        // The widgetType of each widget picks the class it is decoded into.
        WorkbenchModel model = WorkbenchModelJsonDecoder.decode("{\"page\":{\"name\":\"p\",\"widgets\":["
                + "{\"widgetType\":\"Square\",\"name\":\"a\",\"ref\":{\"uid\":\"u1\"}},"
                + "{\"widgetType\":\"Metrics\",\"name\":\"b\",\"ref\":{\"uid\":\"u2\"}}]}}");
        assertTrue(model.getPage().getChild(0) instanceof Square);
        assertTrue(model.getPage().getChild(1) instanceof Metrics);

        // References come back in widget order, so the first one is the Square's u1.
        List<ReferenceMap> refs = model.pickReferences();
        assertEquals("u1", refs.get(0).getUid());
        ReferenceMap fixed = new ReferenceMap();
        fixed.setUid("u2");
        fixed.setRefName("Sales");
        ReferenceMap unnamed = new ReferenceMap();
        unnamed.setUid("u1");
        // fixReferences matches by uid: the u2 map replaces the Metrics reference outright and its
        // refName renames that widget, while the u1 map has no refName, so the Square keeps the
        // name a.
        model.fixReferences(Arrays.asList(fixed, unnamed));
        assertSame(fixed, ((Metrics) model.getPage().getChild(1)).getRef());
        // getWidget finds a widget by the reference's uid and returns null when no widget has that
        // uid.
        assertSame(model.getPage().getChild(1), model.getWidget(fixed));
        assertEquals("Sales", model.getPage().getChild(1).getName());
        assertEquals("a", model.getPage().getChild(0).getName());
        ReferenceMap missing = new ReferenceMap();
        missing.setUid("none");
        assertNull(model.getWidget(missing));
    }
}
