/*
 * Exercises the workbench reference handlers that RefHandlerCreator returns for users 1001 and
 * 1002. Each setup seeds the database with two publishes, a map and three schemas, and all three
 * schemas hold the same card model book. The card test walks one reference through creation,
 * saving, schema versions, the data-source description, extension refill and deletion. The
 * app-menu test checks which schema a new reference gets, the statistics test reads a data file
 * prepared under a tag through the session cache, and the last test checks that three reference
 * types served by the dashboard handler store only a row.
 */
package com.dornemex.bos.qing.workbench.reference;

import static com.dornemex.bos.qing.QingTestServer.clear;
import static com.dornemex.bos.qing.QingTestServer.sql;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.dornemex.bos.qing.QingTestServer;
import com.dornemex.bos.qing.common.cache.BoxDataSource;
import com.dornemex.bos.qing.common.context.QingContext;
import com.dornemex.bos.qing.common.dao.DBExcuter;
import com.dornemex.bos.qing.common.dao.ResultHandler;
import com.dornemex.bos.qing.common.dao.TransactionManagement;
import com.dornemex.bos.qing.common.session.QingSessionUtil;
import com.dornemex.bos.qing.core.model.analysis.ModelBook;
import com.dornemex.bos.qing.data.model.designtime.Box;
import com.dornemex.bos.qing.datasource.meta.DSMetaEntity;
import com.dornemex.bos.qing.datasource.meta.DSMetaProperty;
import com.dornemex.bos.qing.datasource.meta.DataType;
import com.dornemex.bos.qing.datasource.spec.qs.QSDataWriter;
import com.dornemex.bos.qing.filesystem.manager.FileFactory;
import com.dornemex.bos.qing.filesystem.manager.model.QingTempFileType;
import com.dornemex.bos.qing.schema.dao.SchemaManageDao;
import com.dornemex.bos.qing.schema.model.SchemaAttrVO;
import com.dornemex.bos.qing.util.ModelBookUtil;
import com.dornemex.bos.qing.workbench.exception.ReferenceSchemaNotExist;
import com.dornemex.bos.qing.workbench.model.RefTypeEnum;
import com.dornemex.bos.qing.workbench.model.ReferenceMap;
import com.dornemex.bos.qing.workbench.model.StatisticsInfo;
import com.dornemex.bos.qing.workbench.model.gpt.CardType;
import com.dornemex.bos.qing.workbench.model.gpt.MeasureField;
import com.dornemex.bos.qing.workbench.model.gpt.SourceType;
import com.dornemex.bos.qing.workbench.model.gpt.WorkbenchCard;
import com.dornemex.bos.qing.workbench.model.gpt.WorkbenchDataSource;
import com.dornemex.bos.qing.workbench.reference.refhandler.DsbRefHandler;
import com.dornemex.bos.qing.workbench.reference.refhandler.QingRefHandler;

import java.io.OutputStream;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * The workbench reference handlers as the start registers them (RefHandlerCreator), as Alice
 * (1001) and Bob (1002): references to a card and to an app-menu publish with their schemas, the
 * versioned schemas a workbench keeps, data sources with their card, statistics, and the
 * row-only references of dashboards, reports and metrics.
 */
public class RefHandlerTest {

    /**
     * A book with one bar chart over table t1 (dimension city, measure amount summed), a map
     * reference r1 to map1, and metadata for three fields of t1; the card test counts and names
     * these.
     */
    private static final String CARD_BOOK = "<ModelBook version=\"1\"><ModelPage name=\"p\"><Model type=\"square\">"
            + "<Chart chartType=\"bar\"><Field name=\"t1.city\" role=\"dimension\"/><Field name=\"t1.amount\" role=\"measure\""
            + " aggregation=\"SUM\"/></Chart></Model></ModelPage><Reference uid=\"r1\" refType=\"map\" refToId=\"map1\"/>"
            + "<Meta><Table name=\"t1\" displayName=\"Orders\"><Field name=\"city\" displayName=\"City\" dataType=\"STRING\"/>"
            + "<Field name=\"amount\" displayName=\"Amount\" dataType=\"NUMBER\"/><Field name=\"day\" displayName=\"Day\""
            + " dataType=\"DATE\"/></Table></Meta></ModelBook>";

    /**
     * The same book with the square model turned into a line model whose fields sit in a Column,
     * used as different content to save as a modified schema.
     */
    private static final String ANALYSIS_BOOK = CARD_BOOK.replace("<Model type=\"square\"><Chart chartType=\"bar\">",
            "<Model type=\"longer\" chartType=\"line\"><Column>").replace("</Chart>", "</Column>");

    private DBExcuter dbExcuter;
    private QingContext context;

    @Before
    public void rows() throws Exception {
        QingTestServer.get();
        clear("T_QING_WB_REF", "T_QING_WB_REF_EXT", "T_QING_WB_REF_CONTENT", "T_QING_PUBLISH", "T_QING_SASCHEMA",
                "T_QING_SASCHEMA_CONTENT", "T_QING_SASCHEMA_REF", "T_QING_SARELATION", "T_QING_MAP", "T_QING_MAP_GROUP");
        // pub_card (type 5) and pub_menu (type 0) share the bill tag sales_bill, both are created
        // by 1001, and their schemas are S1 and S2.
        sql("INSERT INTO T_QING_PUBLISH (FID, FNAME, FTYPE, FSOURCE, FTAGID, FCREATORID, FSCHEMAID) VALUES"
                + " ('pub_card', 'Sales card', '5', 'bill', 'sales_bill', '1001', 'S1'),"
                + " ('pub_menu', 'Sales menu', '0', 'bill', 'sales_bill', '1001', 'S2')");
        // map1 named China lets a loaded schema fill in a name for its r1 reference.
        sql("INSERT INTO T_QING_MAP (FID, FNAME, FNAMESPACE) VALUES ('map1', 'China', '0')");
        dbExcuter = new DBExcuter(QingTestServer.DB_URL);
        // S1 belongs to the card publish; S2 and S3 belong to the menu publish, and only S3 is
        // flagged default.
        schema("S1", "pub_card", "card", false);
        schema("S2", "pub_menu", "A", false);
        schema("S3", "pub_menu", "B", true);
        // This relation makes S2 the default for user 1001 only; user 1002 has none.
        sql("INSERT INTO T_QING_SARELATION (FID, FSCHEMAID, FUSERID, FISDEFAULT) VALUES ('R1', 'S2', '1001', TRUE)");
        context = new QingContext();
        context.setUserId("1001");
    }

    @After
    public void release() {
        // Clears the current context that the statistics test sets, so later tests do not see it.
        QingContext.setCurrent(null);
        dbExcuter.release();
    }

    /**
     * Inserts a schema row and then its content, parsed from CARD_BOOK, through two DAOs on the
     * same executor.
     */
    private void schema(String id, String bizTag, String name, boolean isDefault) throws Exception {
        SchemaAttrVO attr = new SchemaAttrVO();
        attr.setIsDefault(isDefault);
        new SchemaManageDao(dbExcuter).insertSchema(id, bizTag, name, attr);
        new SchemaManageDao(dbExcuter).insertSchemaContentAndRef(id, ModelBookUtil.fromByte(CARD_BOOK.getBytes("UTF-8")));
    }

    private IRefHandler handler(RefTypeEnum type) throws Exception {
        // Each call builds a new handler from the context as it is at that moment, so a change of
        // user shows only in handlers made afterward.
        return RefHandlerCreator.getRefHandler(context, dbExcuter, new TransactionManagement(dbExcuter), type);
    }

    private int count(String sql) throws SQLException {
        // Runs an aggregate query and returns the first column of its single row.
        return dbExcuter.query(sql, new Object[0], new ResultHandler<Integer>() {
            public Integer handle(ResultSet rs) throws SQLException {
                rs.next();
                return rs.getInt(1);
            }
        });
    }

    @Test
    public void cardReferenceKeepsVersionedSchemasAndGivesItsDataSourceWithACard() throws Exception {
        IRefHandler handler = handler(RefTypeEnum.card);
        assertTrue(handler instanceof QingRefHandler);
        Map<String, String> params = new HashMap<String, String>();
        params.put("refToId", "pub_card");
        // createReference reads refToId from params and returns the reference under ref and the
        // schema's model book under model.
        Map<String, Object> created = handler.createReference(params);
        ReferenceMap ref = (ReferenceMap) created.get("ref");
        assertEquals("card", ref.getRefType());
        // The schema id comes from the publish row.
        assertEquals("S1", ref.getSchemaId());
        assertTrue(created.get("model") instanceof ModelBook);

        handler.saveOrUpdateReference("wb1", ref);
        // Right after the reference is saved, and before any schema is saved for this workbench,
        // the generate version is -1.
        assertEquals(-1, handler.loadSchema("wb1", ref).getGenerateVersion());
        // The loaded schema's map reference gets its name from the map row.
        assertEquals("China", handler.loadSchema("wb1", ref).getModelBook().pickReferences().get(0).getRefName());

        List<WorkbenchDataSource> dataSources = handler.getDataSource("wb1", ref);
        WorkbenchDataSource ds = dataSources.get(0);
        // The data source is keyed by the publish's tag and typed by its source, bill.
        assertEquals("sales_bill", ds.getId());
        assertEquals(SourceType.bill, ds.getSourceType());
        // The table lists all three metadata fields, while the card's used table below lists only
        // the two its chart uses, city and amount.
        assertEquals(3, ds.getTables().get(0).getFields().size());
        WorkbenchCard card = ds.getCards().get(0);
        // The card takes the reference's uid as its id and the publish's name as its name.
        assertEquals(ref.getUid(), card.getId());
        assertEquals("Sales card", card.getName());
        assertEquals("bar", card.getChartType());
        assertEquals(CardType.square, card.getCardType());
        assertEquals("city", card.getDimensions().get(0).getFields().get(0).getName());
        // Expects the display name the handler gives the SUM aggregation; the cast goes through
        // Object to reach MeasureField.
        assertEquals("求和", ((MeasureField) (Object) card.getMeasures().get(0).getFields().get(0)).getAggregationTypeName());
        assertEquals(2, card.getUsedTables().get(0).getFields().size());

        // Saving the analysis book gives version 1, and the map reference still resolves.
        handler.saveSchema("wb1", ref, ModelBookUtil.fromByte(ANALYSIS_BOOK.getBytes("UTF-8")));
        assertEquals(1, handler.loadSchema("wb1", ref).getGenerateVersion());
        assertEquals("China", handler.loadSchema("wb1", ref).getModelBook().pickReferences().get(0).getRefName());
        // A generated save after the modified one keeps version 1.
        handler.saveGPTGenerateSchema("wb1", ref, ModelBookUtil.fromByte(CARD_BOOK.getBytes("UTF-8")));
        assertEquals(1, handler.loadSchema("wb1", ref).getGenerateVersion());
        // The modified version keeps its map reference.
        assertEquals("China", handler.loadSchema("wb1", ref).getModelBook().pickReferences().get(0).getRefName());
        // resetSchema brings the version back to 0.
        handler.resetSchema("wb1", ref);
        assertEquals(0, handler.loadSchema("wb1", ref).getGenerateVersion());

        ReferenceMap reread = new ReferenceMap();
        reread.setUid(ref.getUid());
        reread.setRefToId("pub_card");
        // fillRefExt fills the schema id and name on a reference that carries only uid and
        // refToId, using what was stored for that reference.
        handler.fillRefExt("wb1", reread);
        assertEquals("S1", reread.getSchemaId());
        assertEquals("Sales card", reread.getRefName());

        // Deleting removes the reference row, its extension row and its stored content, so the
        // three counts add up to zero.
        handler.deleteReference("wb1", ref);
        assertEquals(0, count("SELECT COUNT(1) FROM T_QING_WB_REF") + count("SELECT COUNT(1) FROM T_QING_WB_REF_EXT")
                + count("SELECT COUNT(1) FROM T_QING_WB_REF_CONTENT"));
    }

    @Test
    public void appMenuReferenceTakesTheUsersDefaultElseThePublishersSchema() throws Exception {
        // For 1001 the relation row makes S2 the schema.
        assertEquals("S2", handler(RefTypeEnum.appmenu_qing).createReferenceMapWithSchemaId("pub_menu").getSchemaId());
        // The new handler is needed because only handlers made after the user change see user
        // 1002.
        context.setUserId("1002");
        IRefHandler bobs = handler(RefTypeEnum.appmenu_qing);
        try {
            // User 1002 has no default relation, so this call must throw ReferenceSchemaNotExist.
            bobs.createReferenceMapWithSchemaId("pub_menu");
            fail("Bob has no default schema");
        } catch (ReferenceSchemaNotExist expected) {
        }
        Map<String, String> params = new HashMap<String, String>();
        params.put("refToId", "pub_menu");
        // createReference for 1002 falls back to S3, the schema flagged default under the publish.
        ReferenceMap ref = (ReferenceMap) bobs.createReference(params).get("ref");
        assertEquals("S3", ref.getSchemaId());
    }

    @Test
    public void statisticsComeFromTheDataPreparedUnderTheTag() throws Exception {
        DSMetaEntity orders = new DSMetaEntity("orders");
        orders.getProperties().add(new DSMetaProperty("city", DataType.STRING));
        orders.getProperties().add(new DSMetaProperty("day", DataType.DATE));
        // The nanoTime suffix keeps the file name unique across runs that share the temporary
        // folder.
        String fileName = "stats-" + System.nanoTime();
        OutputStream out = FileFactory.newFileOutputStream(QingTempFileType.TEMP_QS, fileName);
        QSDataWriter writer = new QSDataWriter(out, orders);
        // Two rows of city and day; the writer is flushed before the stream is closed so that both
        // rows reach the file.
        writer.writeRow(new Object[] { "Paris", new Date(1000L) });
        writer.writeRow(new Object[] { "Rome", new Date(5000L) });
        writer.flush();
        out.close();
        // The data source ties tag-1 to the written file under the entity name orders, and the
        // handler finds it in the session cache.
        BoxDataSource dataSource = new BoxDataSource();
        dataSource.setTag("tag-1");
        dataSource.setBox(new Box());
        dataSource.setDataFiles(Collections.singletonMap("orders", fileName));
        // The context is made current before setCache, which stores the data source in the
        // session.
        QingContext.setCurrent(context);
        QingSessionUtil.setCache(dataSource);

        ReferenceMap ref = new ReferenceMap();
        // A reference without a tag gets null instead of statistics.
        assertNull(handler(RefTypeEnum.card).getStatisticsInfo(ref));
        ref.put("tag", "tag-1");
        StatisticsInfo info = handler(RefTypeEnum.card).getStatisticsInfo(ref);
        // Two distinct cities, and the date range ends at the later day, 5000 ms after the epoch;
        // keys are entity name and property name joined by a dot.
        assertEquals(2, info.getDistinctValues().get("orders.city").size());
        assertEquals(5000L, info.getDateRanges().get("orders.day").getEnd().getTime());
    }

    @Test
    public void dashboardReportAndMetricReferencesKeepOnlyTheirRow() throws Exception {
        // card_dsb, appmenu_rpt and metric_library all map to DsbRefHandler.
        for (RefTypeEnum type : new RefTypeEnum[] { RefTypeEnum.card_dsb, RefTypeEnum.appmenu_rpt, RefTypeEnum.metric_library }) {
            IRefHandler handler = handler(type);
            assertTrue(handler instanceof DsbRefHandler);
            // No publish row is seeded for pub_x, yet the reference is still created.
            ReferenceMap ref = handler.createReferenceMapWithSchemaId("pub_x");
            handler.saveOrUpdateReference("wb2", ref);
            // A second save must update rather than insert, so wb2 keeps one row.
            handler.saveOrUpdateReference("wb2", ref);
            assertEquals(1, count("SELECT COUNT(1) FROM T_QING_WB_REF WHERE FWORKBENCHID = 'wb2'"));
            // These handlers give no data sources.
            assertTrue(handler.getDataSource("wb2", ref).isEmpty());
            handler.deleteReference("wb2", ref);
            // Each pass deletes its row, so the next type starts with no rows for wb2.
            assertFalse(count("SELECT COUNT(1) FROM T_QING_WB_REF WHERE FWORKBENCHID = 'wb2'") > 0);
        }
    }
}
