/*
 * Loads data for a Box model so that concurrent requests sharing one share tag run the extraction
 * once. extract starts share progress tracking, then tries a lock keyed by shareTag. The lock
 * holder switches to a new request context, a shared progress model and a shared callback, then
 * runs the private prepareData. A caller that misses the lock only records its client ID against
 * the share tag. prepareData builds a MultiFileDataBO through the inherited entity execution
 * steps, wraps its data file map and timing into a BoxDataSource, and stores that in the global
 * session cache. Exceptions are mapped to subject-level exceptions and reported through finishAll.
 */
package com.dornemex.bos.qing.preparedata.handler.box;

import com.dornemex.bos.qing.common.cache.BoxDataSource;
import com.dornemex.bos.qing.common.context.QingContext;
import com.dornemex.bos.qing.common.framework.manage.ClientCallManager;
import com.dornemex.bos.qing.common.framework.server.task.InvokeHealthCheckTask;
import com.dornemex.bos.qing.common.framework.server.task.ServerRequestInvokeContext;
import com.dornemex.bos.qing.common.i18n.Messages;
import com.dornemex.bos.qing.common.lock.ILock;
import com.dornemex.bos.qing.common.lock.LockFactory;
import com.dornemex.bos.qing.common.session.IGlobalQingSession;
import com.dornemex.bos.qing.common.session.QingSessionUtil;
import com.dornemex.bos.qing.common.trace.TraceSpan;
import com.dornemex.bos.qing.common.trace.TracerUtil;
import com.dornemex.bos.qing.data.exception.AbstractDBSourceException;
import com.dornemex.bos.qing.data.exception.AbstractSourceException;
import com.dornemex.bos.qing.data.exception.db.DBCenterNoPermissionException;
import com.dornemex.bos.qing.data.exception.db.DBCenterOwnerNoPermissionException;
import com.dornemex.bos.qing.data.exception.dmo.DmoNoPermissionException;
import com.dornemex.bos.qing.data.exception.dmo.DmoOwnerNoPermissionException;
import com.dornemex.bos.qing.data.exception.dmo.DmoPermissionException;
import com.dornemex.bos.qing.data.exception.entity.EntityMySQLMoreThan61TableException;
import com.dornemex.bos.qing.data.exception.modeler.DppNoPermissionException;
import com.dornemex.bos.qing.data.exception.modeler.DppOwnerNoPermissionException;
import com.dornemex.bos.qing.data.exception.superquery.SuperQueryExecuteException;
import com.dornemex.bos.qing.data.exception.superquery.SuperQueryNoPhysicalTableException;
import com.dornemex.bos.qing.data.exception.superquery.SuperQueryNoSchemaAuthException;
import com.dornemex.bos.qing.data.exception.superquery.SuperQueryOwnerMissTableException;
import com.dornemex.bos.qing.data.exception.superquery.SuperQueryTableNotFoundException;
import com.dornemex.bos.qing.data.model.designtime.AbstractEntity;
import com.dornemex.bos.qing.data.model.designtime.Box;
import com.dornemex.bos.qing.data.model.runtime.IMultiFilePrepareDataCallBack;
import com.dornemex.bos.qing.filesystem.manager.FileFactory;
import com.dornemex.bos.qing.filesystem.manager.api.IQingFile;
import com.dornemex.bos.qing.modeler.runtime.exception.NoQingModelerLicenseException;
import com.dornemex.bos.qing.preparedata.cache.ProgressModel;
import com.dornemex.bos.qing.preparedata.exception.PrepareDataException;
import com.dornemex.bos.qing.preparedata.exception.SubjectDBCenterNoPermissionException;
import com.dornemex.bos.qing.preparedata.exception.SubjectDBCenterOwnerNoPermissionException;
import com.dornemex.bos.qing.preparedata.exception.SubjectDBDataSourceException;
import com.dornemex.bos.qing.preparedata.exception.SubjectDataSourceException;
import com.dornemex.bos.qing.preparedata.exception.SubjectDmoNoPermissionException;
import com.dornemex.bos.qing.preparedata.exception.SubjectDmoOwnerNoPermissionException;
import com.dornemex.bos.qing.preparedata.exception.SubjectDmoPermissionException;
import com.dornemex.bos.qing.preparedata.exception.SubjectDppNoPermissionException;
import com.dornemex.bos.qing.preparedata.exception.SubjectDppOwnerNoPermissionException;
import com.dornemex.bos.qing.preparedata.exception.SubjectEntityMySQLMoreThan61TableException;
import com.dornemex.bos.qing.preparedata.exception.SubjectModelEntityDestroyedOwnerException;
import com.dornemex.bos.qing.preparedata.exception.SubjectPrepareDataException;
import com.dornemex.bos.qing.preparedata.exception.SubjectSuperQueryMissTableException;
import com.dornemex.bos.qing.preparedata.exception.SubjectSuperQueryNoSchemaAuthException;
import com.dornemex.bos.qing.preparedata.exception.SubjectSuperQueryNoSchemaPermException;
import com.dornemex.bos.qing.preparedata.exception.SubjectSuperQueryOwnerMissTableException;
import com.dornemex.bos.qing.preparedata.handler.AbstractMutilFileDataExtractor;
import com.dornemex.bos.qing.preparedata.handler.ShareSourceProgressUpdateTask;
import com.dornemex.bos.qing.preparedata.handler.subject.IMultiFileCallbackFunction;
import com.dornemex.bos.qing.preparedata.handler.subject.ShareMultiFilePrepareDataCallbackImpl;
import com.dornemex.bos.qing.preparedata.model.MultiFileDataBO;
import com.dornemex.bos.qing.preparedata.task.AbstractMultiFileExtractTask;
import com.dornemex.bos.qing.preparedata.task.BoxEntityExtractTask;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * 根据构造的Box模型取数
 */
public class BoxDataExtractor extends AbstractMutilFileDataExtractor {

    /**
     * Completion callback. doExtract swaps the caller's instance for a
     * ShareMultiFilePrepareDataCallbackImpl, so after that point results go to the shared
     * callback, not the one given through setCallBackFunction.
     */
    private IMultiFileCallbackFunction callBackFunction;

    /**
     * Replaced by its share model in doExtract. The constructor first stamps shareTag onto the
     * original.
     */
    private ProgressModel progressModel;

    /**
     * Tag put on the BoxDataSource built by initDataSource. doExtract overwrites it with shareTag
     * before prepareData runs, so on the extraction path both values are equal.
     */
    private String tag;

    /**
     * Key shared by concurrent requests: it names the lock, the IDs of the new request context,
     * the relative client IDs and the tag of the cached BoxDataSource.
     */
    private String shareTag;

    private Box box;

    private IGlobalQingSession globalQingSession = QingSessionUtil.getGlobalQingSessionImpl();

    /**
     * Passed unchanged to each BoxEntityExtractTask.
     */
    private String ownerId;

    public BoxDataExtractor(QingContext qingContext, ProgressModel progressModel, String tag, String shareTag, Box box, String ownerId) {
        super(qingContext);
        this.progressModel = progressModel;
        this.shareTag = shareTag;
        this.tag = tag;
        this.box = box;
        // The progress model must carry shareTag before extract hands it to startShareExtractTask.
        this.progressModel.setShareTag(shareTag);
        this.ownerId = ownerId;
    }

    public void setCallBackFunction(IMultiFileCallbackFunction callBackFunction) {
        this.callBackFunction = callBackFunction;
    }

    /**
     * setCallBackFunction must be called first, because every failure path here calls finishAll on
     * the callback field and a null field would throw a NullPointerException.
     */
    public void extract() {
        try {
            ShareSourceProgressUpdateTask.startShareExtractTask(progressModel);// 启动共享取数任务，并刷新进度
        } catch (Exception ex) {
            // If share progress tracking cannot start, the caller is failed at once and no lock is
            // created.
            callBackFunction.finishAll(new PrepareDataException(ex));
            return;
        }
        // Captured before doExtract replaces the thread-local context, because the original
        // supplies the app ID, order ID and client ID.
        ServerRequestInvokeContext requestInvokeContext = ServerRequestInvokeContext.get();
        ILock lock = null;
        boolean isLock = false;
        try {
            // tryLock returns at once instead of waiting. Only a caller that gets the lock runs
            // the extraction, and the others take the else branch.
            lock = LockFactory.createLock(shareTag);
            isLock = lock.tryLock();
            if (isLock) {
                doExtract(requestInvokeContext); //具体的取数过程
            } else {
                // A request without the lock does no extraction: its cost is not counted, its
                // client ID is recorded against shareTag, and its thread-local context is cleared.
                // No finishAll is called on this path.
                requestInvokeContext.setNeedCalcCosts(false);// 不统计耗时
                ClientCallManager.addRelativeClientIDs(shareTag, requestInvokeContext.getClientID());
                ServerRequestInvokeContext.setThreadLocal(null);
            }
        } catch (Exception e) {
            // Any exception from creating the lock or from extraction reaches the current callback
            // field wrapped in a PrepareDataException.
            callBackFunction.finishAll(new PrepareDataException(e));
        } finally {
            // The lock holder passes the lock to endShareExtractTask, which records the finished
            // state. Otherwise unlock is called on any lock that was created.
            if (isLock) { // 更新finish状态
                ShareSourceProgressUpdateTask.endShareExtractTask(shareTag, lock, null);
            } else if (lock != null) {
                lock.unlock();
            }
        }
    }

    @Override
    protected MultiFileDataBO prepareData(Box box, IMultiFilePrepareDataCallBack backFunction) throws Exception {
        MultiFileDataBO dataBO = new MultiFileDataBO();
        dataBO.setCreateTime(new Date());
        if (backFunction != null) {
            backFunction.setTotalEntity(box.getEntities().size());
        }
        List<IQingFile> dataFileAccesses = new ArrayList<>();
        TraceSpan traceSpan = null;
        try {
            // The span covers both execution steps and is closed in the finally block on both
            // success and failure.
            traceSpan = TracerUtil.create(Messages.getMLS(qingContext, "boxExtractData", "使用构造的Box模型取数", Messages.ProjectName.QING_THEME));
            traceSpan.addClassMethodAttribute(getClass().getName() + ".prepareData");
            // Direct model entities are executed before extract entities. The second step fills
            // dataBO and receives dataFileAccesses.
            doExecuteDirectModelEntity(box, backFunction);
            doExecuteExtractEntity(box, dataBO, dataFileAccesses, backFunction);
        } catch (Exception ex) {
            // On failure, the files gathered in dataFileAccesses are cleared before the exception
            // is rethrown, so partial output is not kept.
            FileFactory.clearFile(dataFileAccesses);
            throw ex;
        } finally {
            TracerUtil.close(traceSpan);
        }
        return dataBO;
    }

    @Override
    protected AbstractMultiFileExtractTask getExtractTask(AbstractEntity entity, IQingFile dataFile, IMultiFilePrepareDataCallBack backFunction) {
        return new BoxEntityExtractTask(qingContext, entity, box, ownerId, dataFile, backFunction);
    }

    /**
     * Runs only while holding the shareTag lock. It sets up a server-side context under shareTag,
     * then switches progress and callback to shared instances, so progress and completion are
     * reported for the share rather than for the single caller.
     */
    public void doExtract(ServerRequestInvokeContext requestInvokeContext) {
        ServerRequestInvokeContext newRequestInvokeContext = null;
        try {
            // The new context uses shareTag for both of its IDs and keeps the caller's app ID and
            // order ID. The caller's client ID is added to its relative clients.
            newRequestInvokeContext = new ServerRequestInvokeContext(ServerRequestInvokeContext.CheckerName.RPCServer, requestInvokeContext.getAppID(), shareTag, shareTag, requestInvokeContext.getOrderID());
            newRequestInvokeContext.getRelativeClientIDs().add(requestInvokeContext.getClientID());
            // The context is registered for health checks and made the thread-local context while
            // prepareData runs. The finally block stops the health check and clears the thread
            // local even on failure.
            InvokeHealthCheckTask.addInvokeContext(newRequestInvokeContext);
            ServerRequestInvokeContext.setThreadLocal(newRequestInvokeContext);
            // Order matters: the callback is built from the share model, so progressModel must be
            // replaced first. tag becomes shareTag so that initDataSource tags the data source
            // with it.
            progressModel = progressModel.createShareModel();
            tag = shareTag;
            callBackFunction = new ShareMultiFilePrepareDataCallbackImpl(progressModel);
            prepareData();
        } finally {
            if (newRequestInvokeContext != null) {
                newRequestInvokeContext.stopHealthCheck();
            }
            ServerRequestInvokeContext.setThreadLocal(null);
        }
    }

    /**
     * Runs the whole extraction for the lock holder and ends in a finishAll call, with null on
     * success or with a mapped exception.
     */
    private void prepareData() {
        try {
            BoxDataSource dataSource = initDataSource();
            // The progress model gets the entity total before start is signalled. prepareData(box,
            // ...) sets the same total on the callback.
            progressModel.setTotalEntity(box.getEntities().size());
            callBackFunction.start();
            MultiFileDataBO dataBO = prepareData(box, callBackFunction);
            buildSourceFromDataBO(dataSource, dataBO);
            // The data source is cached only after its data files and times are attached, and
            // finishAll(null) is called only after saving.
            saveDataSourceToSession(dataSource);
            callBackFunction.finishAll(null);
        } catch (PrepareDataException pdex) {
            callBackFunction.finishAll(pdex);
        } catch (DBCenterNoPermissionException noDbPermissionException) {
            callBackFunction.finishAll(new SubjectDBCenterNoPermissionException(noDbPermissionException));
        } catch (DBCenterOwnerNoPermissionException dbOwnerNoPermissionException) {
            callBackFunction.finishAll(new SubjectDBCenterOwnerNoPermissionException(dbOwnerNoPermissionException, dbOwnerNoPermissionException.getOwnerName()));
        } catch (DppNoPermissionException dppNoPermissionException) {
            callBackFunction.finishAll(new SubjectDppNoPermissionException(dppNoPermissionException));
        } catch (DppOwnerNoPermissionException dppOwnerNoPermissionException) {
            callBackFunction.finishAll(new SubjectDppOwnerNoPermissionException(dppOwnerNoPermissionException, dppOwnerNoPermissionException.getOwnerName()));
        } catch (SuperQueryNoSchemaAuthException noSchemaAuthException) {
            callBackFunction.finishAll(new SubjectSuperQueryNoSchemaAuthException(noSchemaAuthException));
        } catch (SuperQueryExecuteException noSchemaPermException) {
            callBackFunction.finishAll(new SubjectSuperQueryNoSchemaPermException(noSchemaPermException, noSchemaPermException.getOwnerName()));
        } catch (SuperQueryTableNotFoundException missTableException) {
            callBackFunction.finishAll(new SubjectSuperQueryMissTableException(missTableException, missTableException.getSchemaName()));
        } catch (SuperQueryOwnerMissTableException ownerMissTableException) {
            callBackFunction.finishAll(new SubjectSuperQueryOwnerMissTableException(ownerMissTableException, ownerMissTableException.getSchemaName()));
        } catch (SuperQueryNoPhysicalTableException e) {
            // This case maps to an exception built without the original cause.
            callBackFunction.finishAll(new SubjectModelEntityDestroyedOwnerException());
        } catch (DmoNoPermissionException e) {
            callBackFunction.finishAll(new SubjectDmoNoPermissionException(e));
        } catch (DmoOwnerNoPermissionException e) {
            callBackFunction.finishAll(new SubjectDmoOwnerNoPermissionException(e,e.getMessage()));
        } catch (DmoPermissionException e) {
            callBackFunction.finishAll(new SubjectDmoPermissionException(e,e.getMessage()));
        } catch (EntityMySQLMoreThan61TableException e) {
            callBackFunction.finishAll(new SubjectEntityMySQLMoreThan61TableException(e));
        } catch (AbstractDBSourceException e) {
            callBackFunction.finishAll(new SubjectDBDataSourceException(e));
        } catch (AbstractSourceException e) {
            callBackFunction.finishAll(new SubjectDataSourceException(e));
        } catch (NoQingModelerLicenseException e) {
            // A missing modeler licence is reported as a new NoQingModelerLicenseException rather
            // than being wrapped.
            callBackFunction.finishAll(new NoQingModelerLicenseException());
        } catch (Exception e) {
            callBackFunction.finishAll(new SubjectPrepareDataException(e));
        }
    }

    /**
     * The tag comes from the tag field, which equals shareTag on this path. The trace spans are
     * the root spans current when extraction starts.
     */
    private BoxDataSource initDataSource() {
        BoxDataSource dataSource = new BoxDataSource();
        dataSource.setTag(tag);
        dataSource.setBox(box);
        dataSource.setExtractDataTraceSpans(TracerUtil.getRootTraceSpans());
        return dataSource;
    }

    /**
     * Copies the data file map from the BO. Example: for a BO created at time T, the extract time
     * is T, taken before entity work, while the last visit time is the later current time.
     */
    private void buildSourceFromDataBO(BoxDataSource dataSource, MultiFileDataBO dataBO) {
        Map<String, String> dataFiles = dataBO.getDataFile();
        dataSource.setDataFiles(dataFiles);
        dataSource.setLastVisitTime(System.currentTimeMillis());
        dataSource.setExtractDataTime(dataBO.getCreateTime().getTime());
    }

    private void saveDataSourceToSession(BoxDataSource dataSource) {
        // shareTag is re-applied and the last visit time refreshed just before caching, so the
        // stored entry carries shareTag and the newest visit time.
        dataSource.setTag(shareTag);
        dataSource.setLastVisitTime(System.currentTimeMillis());
        globalQingSession.setCache(dataSource);
    }
}
