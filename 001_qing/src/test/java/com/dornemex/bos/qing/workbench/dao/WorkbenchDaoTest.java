/*
 * Exercises the workbench data-access classes against the shared test server's database, and each
 * test starts from emptied workbench, default, pinned-tab and model tables. One test saves, lists,
 * renames, re-images and deletes workbenches for users 1001 and 100000. It expects a change or
 * delete made under a user other than the owner to leave the row untouched. A second test covers
 * each user's default workbench and pinned tab-bar items, and the last stores a layout model large
 * enough to be split over several rows, then reads it back whole.
 */
package com.dornemex.bos.qing.workbench.dao;

import static com.dornemex.bos.qing.QingTestServer.clear;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.dornemex.bos.qing.QingTestServer;
import com.dornemex.bos.qing.common.context.QingContext;
import com.dornemex.bos.qing.common.dao.DBExcuter;
import com.dornemex.bos.qing.common.dao.ResultHandler;
import com.dornemex.bos.qing.workbench.exception.WorkbenchNameDuplicateException;
import com.dornemex.bos.qing.workbench.model.PinTabBarItemPO;
import com.dornemex.bos.qing.workbench.model.ReferenceMap;
import com.dornemex.bos.qing.workbench.model.SourceEnum;
import com.dornemex.bos.qing.workbench.model.WorkbenchDefaultPO;
import com.dornemex.bos.qing.workbench.model.WorkbenchModel;
import com.dornemex.bos.qing.workbench.model.WorkbenchPO;
import com.dornemex.bos.qing.workbench.model.WorkbenchVO;
import com.dornemex.bos.qing.workbench.model.widget.AbstractWidget;
import com.dornemex.bos.qing.workbench.model.widget.Page;
import com.dornemex.bos.qing.workbench.model.widget.Square;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * The workbench DAOs on the server's database: workbenches of Alice (1001), Bob (1002) and the
 * preset user (100000), defaults, pinned tabs and the stored layout model.
 */
public class WorkbenchDaoTest {

    /**
     * Opened fresh in each setup on the test server's URL and released after each test, so no
     * executor outlives its test.
     */
    private DBExcuter dbExcuter;

    @Before
    public void rows() throws Exception {
        // Obtains the shared test server before its tables are touched.
        QingTestServer.get();
        // Empties all four workbench tables, so the lists and row counts in each test see only the
        // rows that test wrote.
        clear("T_QING_WB", "T_QING_WB_DEFAULT", "T_QING_WB_PINTAB", "T_QING_WB_MODEL");
        dbExcuter = new DBExcuter(QingTestServer.DB_URL);
    }

    @After
    public void release() {
        dbExcuter.release();
    }

    /**
     * Builds a workbench with only a name and an owner; the tests use the id that saveWorkbench
     * returns, so the DAO supplies it.
     */
    private static WorkbenchPO po(String name, String userId) {
        WorkbenchPO po = new WorkbenchPO();
        po.setWorkbenchName(name);
        po.setUserId(userId);
        return po;
    }

    @Test
    public void workbenchesAreSavedPerUserAndChangedOnlyByTheirOwner() throws Exception {
        WorkbenchDao dao = new WorkbenchDao(dbExcuter);
        // saveWorkbench returns the new workbench's id, which the rest of the test uses for
        // lookups.
        String sales = dao.saveWorkbench(po("Sales", "1001"));
        // A short pause gives Stock a later save time than Sales, and the order asserted for the
        // list below depends on that.
        Thread.sleep(5);
        String stock = dao.saveWorkbench(po("Stock", "1001"));
        // The same name under user 100000 is accepted, so names are unique per user only; this
        // workbench later reports isPreset true.
        String preset = dao.saveWorkbench(po("Sales", "100000"));
        try {
            // A second Sales for 1001 must throw WorkbenchNameDuplicateException; reaching fail
            // means the per-user check no longer holds.
            dao.saveWorkbench(po("Sales", "1001"));
            fail("a second Sales of Alice");
        } catch (WorkbenchNameDuplicateException expected) {
        }
        List<WorkbenchVO> alices = dao.listWorkbenchesByUserId("1001");
        // Expected order is Stock then Sales, the later save first.
        assertEquals(Arrays.asList(stock, sales), Arrays.asList(alices.get(0).getWorkbenchId(), alices.get(1).getWorkbenchId()));
        assertEquals(2, dao.getWorkbenchCountByUserId("1001").intValue());
        // Lookup by a set of ids crosses owners: one id of 1001 and one of 100000 give two rows,
        // and an empty set gives an empty list rather than an error.
        assertEquals(2, dao.listWorkbenchesByIDs(new HashSet<String>(Arrays.asList(sales, preset))).size());
        assertTrue(dao.listWorkbenchesByIDs(Collections.<String>emptySet()).isEmpty());

        // The update carries user 1002, who does not own this workbench, so the stored name must
        // stay Sales.
        WorkbenchPO rename = po("Sales 2", "1002");
        rename.setWorkbenchId(sales);
        dao.updateWorkbench(rename);
        assertEquals("Sales", dao.getWorkbenchByID(sales).getWorkbenchName());
        // The same update under the owner's id does rename it.
        rename.setUserId("1001");
        dao.updateWorkbench(rename);
        WorkbenchPO renamed = dao.getWorkbenchByID(sales);
        assertEquals("Sales 2", renamed.getWorkbenchName());
        // isPreset is false for the workbench of 1001 and true for the one saved under 100000.
        assertFalse(renamed.isPreset());
        assertTrue(dao.getWorkbenchByID(preset).isPreset());

        // Setting and then deleting the image path must leave it null, not the earlier value.
        dao.updateWorkbenchImagePath(sales, "img.png");
        dao.deleteWorkbenchImagePath(sales);
        assertNull(dao.getWorkbenchByID(sales).getImagePath());

        // A delete under the wrong user is ignored: the renamed workbench still exists for its
        // owner.
        dao.deleteWorkbench("1002", sales);
        assertTrue(dao.checkWorkbenchNameExist("1001", "Sales 2"));
        // Only the owner's delete removes the row, after which getWorkbenchByID returns null.
        dao.deleteWorkbench("1001", sales);
        assertNull(dao.getWorkbenchByID(sales));
    }

    @Test
    public void defaultsAndPinnedTabsArePerUser() throws Exception {
        WorkbenchDefaultDao defaultDao = new WorkbenchDefaultDao(dbExcuter);
        WorkbenchDefaultPO po = new WorkbenchDefaultPO();
        // One default per user: save inserts it, and update replaces the workbench id it points
        // to.
        po.setUserID("1001");
        po.setWorkbenchId("wb1");
        defaultDao.saveDefaultWorkbench(po);
        po.setWorkbenchId("wb2");
        defaultDao.updateDefaultWorkbench(po);
        assertEquals("wb2", defaultDao.getDefaultWorkbench("1001").getWorkbenchId());
        // Deleting with an id that is not the current default leaves the default in place; only
        // the call with wb2 removes it.
        defaultDao.deleteDefaultWorkbench("1001", "wb1");
        assertEquals("wb2", defaultDao.getDefaultWorkbench("1001").getWorkbenchId());
        defaultDao.deleteDefaultWorkbench("1001", "wb2");
        assertNull(defaultDao.getDefaultWorkbench("1001"));

        PinTabBarItemDao pinDao = new PinTabBarItemDao(dbExcuter);
        List<PinTabBarItemPO> items = new ArrayList<PinTabBarItemPO>();
        // Two pinned items, wb1 at order 0 and wb2 at order 1, because itemOrder takes the list
        // size before each add.
        for (String refId : new String[] { "wb1", "wb2" }) {
            PinTabBarItemPO item = new PinTabBarItemPO();
            item.setId("pin-" + refId);
            item.setRefId(refId);
            item.setSourceEnum(SourceEnum.workbench);
            item.setPathType(1);
            item.setItemOrder(items.size());
            item.setUserId("1001");
            item.setCreateTime(new Date());
            items.add(item);
        }
        pinDao.savePinTableBarItems(items);
        // Removing by reference id wb1 leaves only the wb2 item, and its order stays 1, so
        // remaining items are not renumbered.
        pinDao.deletePinTableBarItem("1001", "wb1");
        List<PinTabBarItemPO> left = pinDao.loadPinTableBarItems("1001");
        assertEquals(1, left.size());
        // sourceEnum must survive the round trip through the table.
        assertEquals(SourceEnum.workbench, left.get(0).getSourceEnum());
        assertEquals(1, left.get(0).getItemOrder());
        // Removes every pinned item of the user at once.
        pinDao.deletePinTableBarItems("1001");
        assertTrue(pinDao.loadPinTableBarItems("1001").isEmpty());
    }

    @Test
    public void aModelLongerThanOneChunkIsStoredInChunksAndReadBack() throws Exception {
        QingContext context = new QingContext();
        context.setUserId("1001");
        // The model DAO is given a context for user 1001.
        WorkbenchModelDao dao = new WorkbenchModelDao(dbExcuter, context);
        StringBuilder longName = new StringBuilder();
        // Repeating the seven-character word until the length reaches 40000 gives 5715 repeats, or
        // 40005 characters, which is long enough to make the saved model span more than one row.
        while (longName.length() < 40000) {
            longName.append("square ");
        }
        Square square = new Square();
        square.setName(longName.toString());
        ReferenceMap ref = new ReferenceMap();
        ref.setUid("u1");
        square.setRef(ref);
        Page page = new Page();
        page.setName("p");
        page.setChildren(new ArrayList<AbstractWidget>(Collections.singletonList(square)));
        WorkbenchModel model = new WorkbenchModel();
        model.setPage(page);
        dao.saveModel("wb1", model);
        // Saving again under the same id must replace the stored chunks rather than add to them;
        // the count below expects two rows, the chunks of a single copy.
        dao.saveModel("wb1", model);

        // Counts rows with plain SQL, because the DAO gives no row count; the handler reads the
        // single aggregate row.
        assertEquals(2, dbExcuter.query("SELECT COUNT(1) AS N FROM T_QING_WB_MODEL WHERE FWORKBENCHID = 'wb1'", new Object[0],
                new ResultHandler<Integer>() {
                    public Integer handle(ResultSet rs) throws SQLException {
                        rs.next();
                        return rs.getInt("N");
                    }
                }).intValue());
        WorkbenchModel read = dao.loadModel("wb1");
        // The long name must come back whole, so loading joins the chunks in their order.
        assertEquals(longName.toString(), read.getPage().getChild(0).getName());
        dao.deleteModel("wb1");
        // After deleteModel, loading returns null rather than an empty model.
        assertNull(dao.loadModel("wb1"));
    }
}
