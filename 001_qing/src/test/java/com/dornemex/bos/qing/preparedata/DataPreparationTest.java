/*
 * Tests data preparation for a box by running DataExtractTask directly on the test thread as a
 * given owner. On success, the task leaves a BoxDataSource in the session under the share tag's
 * key, holding one QS data file per entity. Other tests cover a failing entity, a modeler entity
 * that needs a licence, and a request superseded while another thread holds the tag's lock. In
 * each failure case no data source is cached.
 */
package com.dornemex.bos.qing.preparedata;

import static com.dornemex.bos.qing.preparedata.BizModels.ORDER_FIELDS;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.dornemex.bos.qing.QingTestServer;
import com.dornemex.bos.qing.common.cache.AbstractDataSource;
import com.dornemex.bos.qing.common.cache.BoxDataSource;
import com.dornemex.bos.qing.common.context.QingContext;
import com.dornemex.bos.qing.common.dao.DBExcuter;
import com.dornemex.bos.qing.common.dao.TransactionManagement;
import com.dornemex.bos.qing.common.lock.ILock;
import com.dornemex.bos.qing.common.lock.LockFactory;
import com.dornemex.bos.qing.common.session.QingSessionUtil;
import com.dornemex.bos.qing.data.model.designtime.Box;
import com.dornemex.bos.qing.data.model.designtime.UnionEntity;
import com.dornemex.bos.qing.datasource.meta.DSFieldKey;
import com.dornemex.bos.qing.datasource.spec.AbstractSingleDataSourceVisitor;
import com.dornemex.bos.qing.datasource.spec.qs.QSDataSourceVisitor;
import com.dornemex.bos.qing.preparedata.cache.ProgressModel;
import com.dornemex.bos.qing.preparedata.exception.ErrorCode;
import com.dornemex.bos.qing.preparedata.preparedatacontext.BoxPrepareDataContext;
import com.dornemex.bos.qing.preparedata.task.DataExtractTask;
import com.dornemex.bos.qing.preparedata.task.FromType;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CountDownLatch;

import org.junit.After;
import org.junit.Test;

/**
 * A box's data prepared by DataExtractTask as the program joins it: the tag lock, the box
 * handler, one task per entity on the pool, QS files and the BoxDataSource in the session.
 */
public class DataPreparationTest {

    /**
     * JUnit makes a new instance for each test, so each test gets its own executor, released after
     * it.
     */
    private final DBExcuter dbExcuter = new DBExcuter(QingTestServer.DB_URL);

    @After
    public void release() {
        QingContext.setCurrent(null);
        dbExcuter.release();
    }

    /**
     * Builds a box context for the owner and runs the task synchronously via call(); the returned
     * progress tells whether it finished and what exception it met.
     */
    private ProgressModel prepare(Box box, String tag, String shareTag, String ownerId) throws Exception {
        QingTestServer.get();
        BoxPrepareDataContext context = new BoxPrepareDataContext();
        // Binds the owner's context to this thread and to the task context, so both see the same
        // user.
        context.setQingContext(BizModels.as(ownerId));
        context.setDbExcuter(dbExcuter);
        context.setTx(new TransactionManagement(dbExcuter));
        context.setFromType(FromType.box);
        context.setTag(tag);
        context.setShareTag(shareTag);
        context.setBox(box);
        context.setOwnerId(ownerId);
        context.setTimeStamp(System.currentTimeMillis());
        return new DataExtractTask(context).call();
    }

    @Test
    public void boxDataGoesFromTheHostRowsToQsFilesAndTheSession() throws Exception {
        // Two plain entities plus a union named "all" whose children read sal_order and sal_return
        // with the same fields, giving three entities to prepare.
        Box box = BizModels.box("orders:sal_order:" + ORDER_FIELDS, "customers:bd_customer:name/STRING");
        UnionEntity all = new UnionEntity();
        all.setName("all");
        all.getProperties().addAll(BizModels.entity("x", "x", ORDER_FIELDS).getProperties());
        all.getChildren().add(BizModels.entity("o", "sal_order", ORDER_FIELDS));
        all.getChildren().add(BizModels.entity("r", "sal_return", ORDER_FIELDS));
        box.getEntities().add(all);
        ProgressModel progress = prepare(box, "tag-box", "share-box", "1001");
        assertTrue(progress.isFinished());
        assertNull(progress.getException());
        assertEquals(3, progress.getTotalEntity());

        // The data source is cached under the share tag, not the request tag.
        BoxDataSource dataSource = QingSessionUtil.getCache(AbstractDataSource.getCacheKey("share-box"), BoxDataSource.class);
        assertEquals(new HashSet<String>(Arrays.asList("orders", "customers", "all")), dataSource.getDataFiles().keySet());
        assertEquals(3, dataSource.getBoxModel().getEntities().size());
        Map<Set<String>, AbstractSingleDataSourceVisitor> visitors = dataSource.getDataFileVisitorMaps();
        QSDataSourceVisitor orders = (QSDataSourceVisitor) visitors.get(Collections.singleton("orders"));
        // Distinct customer values, at most 10, gathered from the orders file.
        assertEquals(new HashSet<Object>(Arrays.asList("Acme", "Globex")), orders.collectPushDownDistinctValue("customer", 10));
        Calendar[] scope = orders.getDateScope(new DSFieldKey("orders", "bizdate"));
        SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd");
        // The date scope is the earliest and latest business date among the orders.
        assertEquals("2026-01-03", day.format(scope[0].getTime()));
        assertEquals("2026-03-30", day.format(scope[1].getTime()));
        // The union's file holds the rows of both its children together: four rows.
        assertEquals(4, visitors.get(Collections.singleton("all")).getRows().size());
    }

    @Test
    public void aFailedEntityFailsThePreparationAndRemovesEveryFile() throws Exception {
        // Counts the temporary QS files before the run, so the test can check that the failed run
        // leaves no extra files behind.
        File tempQs = new File(QingTestServer.getFileStore(), "tempqs");
        int before = tempQs.isDirectory() ? tempQs.list().length : 0;
        // Bob may view the customers but not the orders the box is extracted for as him; the orders
        // (first) go to the pool, the customers (last) run on this thread.
        Box box = BizModels.box("orders:sal_order:" + ORDER_FIELDS, "customers:bd_customer:name/STRING");
        ProgressModel progress = prepare(box, "tag-failed", "share-failed", "1002");
        assertTrue(progress.isFinished());
        // The failure is reported in the progress with its error code rather than thrown.
        assertEquals(ErrorCode.SUBJECT_DATA_SOURCE, progress.getException().getErrorCode());
        assertEquals(before, tempQs.isDirectory() ? tempQs.list().length : 0);
        assertNull(QingSessionUtil.getCache(AbstractDataSource.getCacheKey("share-failed"), BoxDataSource.class));
    }

    @Test
    public void theModelerLicenceIsRefused() throws Exception {
        // An entity on qm_forecast is refused for lack of the modeler licence.
        ProgressModel progress = prepare(BizModels.box("forecast:qm_forecast:period/STRING"), "tag-lic", "share-lic", "1001");
        assertEquals(ErrorCode.NO_QING_MODELER_LICENSE, progress.getException().getErrorCode());
        assertNotNull("the refusal has its text", progress.getException().getMessage());
    }

    @Test
    public void aRequestSupersededWhileTheTagIsLockedPreparesNothing() throws Exception {
        // locked makes sure the holder owns the lock before the request starts; done keeps the
        // holder holding it until the request has returned.
        final CountDownLatch locked = new CountDownLatch(1);
        final CountDownLatch done = new CountDownLatch(1);
        Thread holder = new Thread() {
            public void run() {
                ILock lock = LockFactory.createLock(DataExtractTask.EXTRACTDATA_LOCK_KEY + "tag-locked");
                lock.lock();
                locked.countDown();
                try {
                    done.await();
                } catch (InterruptedException e) {
                    return;
                } finally {
                    lock.unlock();
                }
            }
        };
        holder.start();
        locked.await();
        // Binds user 1001 before the session write below, so that write happens as this user.
        BizModels.as("1001");
        ProgressModel newer = new ProgressModel();
        newer.setTag("tag-locked");
        // A progress for the same tag, stamped a minute in the future, makes this request the
        // older one.
        newer.setTimeStamp(String.valueOf(System.currentTimeMillis() + 60000));
        QingSessionUtil.setCache(newer);
        ProgressModel progress = prepare(BizModels.box("orders:sal_order:" + ORDER_FIELDS), "tag-locked", "share-locked", "1001");
        // The holder is released only after prepare returns; joining it means the lock is free
        // before tryLock checks it.
        done.countDown();
        holder.join();
        assertFalse(progress.isFinished());
        assertNull(QingSessionUtil.getCache(AbstractDataSource.getCacheKey("share-locked"), BoxDataSource.class));
        // The lock stays the holder's until it lets go: the superseded request did not release it.
        assertTrue(LockFactory.createLock(DataExtractTask.EXTRACTDATA_LOCK_KEY + "tag-locked").tryLock());
    }
}
