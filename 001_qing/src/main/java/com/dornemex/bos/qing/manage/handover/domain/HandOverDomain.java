/*
 * Moves one user's analysis content to another user inside a single transaction, and also lists
 * what can be moved and what has already been moved. queryDataByUserId collects candidate items
 * from the publish and push queries. handOver takes the chosen items, locks on their owner, writes
 * an operation row and then sends each item to a theme, dashboard, publish or push routine. Those
 * routines reassign rows, rename clashing names, rewrite references, move file-quota ownership and
 * rebuild scheduled jobs. Every routine writes HandOverSource and HandOverPublish rows tied to the
 * operation id held in a field, so handOver must set that id before any of them runs.
 */
package com.dornemex.bos.qing.manage.handover.domain;

import com.dornemex.bos.qing.common.context.QingContext;
import com.dornemex.bos.qing.common.dao.IDBExcuter;
import com.dornemex.bos.qing.common.dao.ITransactionManagement;
import com.dornemex.bos.qing.common.exception.AbstractQingIntegratedException;
import com.dornemex.bos.qing.common.i18n.Messages;
import com.dornemex.bos.qing.common.lock.ILock;
import com.dornemex.bos.qing.common.lock.LockFactory;
import com.dornemex.bos.qing.common.ref.ISwitchPathAndIdHandler;
import com.dornemex.bos.qing.common.ref.model.PathModel;
import com.dornemex.bos.qing.common.ref.model.RefTypeEnum;
import com.dornemex.bos.qing.common.strategy.CustomStrategyRegistrar;
import com.dornemex.bos.qing.common.systemvar.SystemVarType;
import com.dornemex.bos.qing.core.exception.PersistentModelTooModernException;
import com.dornemex.bos.qing.dashboard.dao.DashboardDao;
import com.dornemex.bos.qing.dashboard.domain.DashboardDesignDomain;
import com.dornemex.bos.qing.dashboard.exception.PersistentModelParseException;
import com.dornemex.bos.qing.dashboard.model.DashboardModel;
import com.dornemex.bos.qing.dashboard.model.ReferenceMap;
import com.dornemex.bos.qing.dashboard.reference.IRefHandler;
import com.dornemex.bos.qing.dashboard.reference.impl.RefHandlerFactory;
import com.dornemex.bos.qing.data.exception.ModelParseException;
import com.dornemex.bos.qing.data.model.designtime.Box;
import com.dornemex.bos.qing.data.model.designtime.ExtractConfig;
import com.dornemex.bos.qing.filesystem.manager.FileFactory;
import com.dornemex.bos.qing.filesystem.manager.api.IQingFileUpdater;
import com.dornemex.bos.qing.filesystem.manager.model.QingPersistentFileType;
import com.dornemex.bos.qing.filesystem.manager.model.ResourceFromType;
import com.dornemex.bos.qing.filesystem.stream.QingEncryptedStreamUtil;
import com.dornemex.bos.qing.handover.exception.HandOverEncryptedLicenseException;
import com.dornemex.bos.qing.handover.exception.HandOverException;
import com.dornemex.bos.qing.handover.exception.HandOverNoPermissionException;
import com.dornemex.bos.qing.handover.exception.HandOverNotGetLappOpenIdException;
import com.dornemex.bos.qing.handover.exception.HandOverQingFileStorageLimitException;
import com.dornemex.bos.qing.handover.exception.HandOverSourceNotExistException;
import com.dornemex.bos.qing.handover.exception.IsInHandOveringException;
import com.dornemex.bos.qing.handover.exception.NothingToHandOverException;
import com.dornemex.bos.qing.handover.model.HandOverOpeation;
import com.dornemex.bos.qing.handover.model.HandOverPublish;
import com.dornemex.bos.qing.handover.model.HandOverRecordOperationVO;
import com.dornemex.bos.qing.handover.model.HandOverRecordVO;
import com.dornemex.bos.qing.handover.model.HandOverSource;
import com.dornemex.bos.qing.handover.model.HandOverVO;
import com.dornemex.bos.qing.handover.model.PublishTypeEnum;
import com.dornemex.bos.qing.handover.model.SourceTypeEnum;
import com.dornemex.bos.qing.imagelibrary.dao.ImageLibraryDao;
import com.dornemex.bos.qing.imagelibrary.exception.CategoryDuplicateNameException;
import com.dornemex.bos.qing.imagelibrary.exception.ImageNotFoundException;
import com.dornemex.bos.qing.imagelibrary.imexport.model.NameSpace;
import com.dornemex.bos.qing.imagelibrary.model.ImageCategory;
import com.dornemex.bos.qing.imagelibrary.model.ImageModel;
import com.dornemex.bos.qing.manage.dao.IThemeDao;
import com.dornemex.bos.qing.manage.dao.IThemeGroupDao;
import com.dornemex.bos.qing.manage.dao.impl.ThemeDaoImpl;
import com.dornemex.bos.qing.manage.dao.impl.ThemeGroupDaoImpl;
import com.dornemex.bos.qing.manage.domain.impl.SubjectManageDomain;
import com.dornemex.bos.qing.manage.exception.EncryptedLicenseCheckException;
import com.dornemex.bos.qing.manage.exception.ThemeGroupDuplicateNameException;
import com.dornemex.bos.qing.manage.handover.dao.HandOverDao;
import com.dornemex.bos.qing.manage.model.ThemeGroupPO;
import com.dornemex.bos.qing.manage.model.ThemeGroupVO;
import com.dornemex.bos.qing.manage.model.ThemePO;
import com.dornemex.bos.qing.manage.model.ThemeVO;
import com.dornemex.bos.qing.message.domain.MessageDomain;
import com.dornemex.bos.qing.message.exception.MessageException;
import com.dornemex.bos.qing.message.exception.MessageParamErrorException;
import com.dornemex.bos.qing.message.model.AppTypeEnum;
import com.dornemex.bos.qing.message.model.BizTypeEnum;
import com.dornemex.bos.qing.message.model.MessageLevelTypeEnum;
import com.dornemex.bos.qing.message.model.MessageTypeEnum;
import com.dornemex.bos.qing.message.model.vo.SaveMessageVo;
import com.dornemex.bos.qing.publish.dao.DashboardPublishDao;
import com.dornemex.bos.qing.publish.dao.PublishInfoDao;
import com.dornemex.bos.qing.publish.domain.CommonPublishDomain;
import com.dornemex.bos.qing.publish.exception.PublishNotFoundException;
import com.dornemex.bos.qing.publish.exception.PublishScheduleModelException;
import com.dornemex.bos.qing.publish.model.PublishPO;
import com.dornemex.bos.qing.publish.model.PublishSourceEnum;
import com.dornemex.bos.qing.publish.target.AbstractPublishTargetDomain;
import com.dornemex.bos.qing.publish.target.PublishTargetDomainFactory;
import com.dornemex.bos.qing.publish.target.dsbtimingpush.dao.DsbTimingPushDao;
import com.dornemex.bos.qing.publish.target.email.dao.EmailSenderDao;
import com.dornemex.bos.qing.publish.target.email.domain.EmailConfigManageDomain;
import com.dornemex.bos.qing.publish.target.email.model.EmailConfig;
import com.dornemex.bos.qing.publish.target.email.model.EmailSenderVO;
import com.dornemex.bos.qing.publish.target.lapp.dao.LappDao;
import com.dornemex.bos.qing.publish.target.lapp.model.LappSchedulePushConfigModel;
import com.dornemex.bos.qing.publish.target.lapp.strategy.ILappStrategy;
import com.dornemex.bos.qing.publish.thumbnail.domain.ThumbnailDomain;
import com.dornemex.bos.qing.publish.thumbnail.model.ThumbnailInfo;
import com.dornemex.bos.qing.publish.util.PublishUtil;
import com.dornemex.bos.qing.resource.AbstractResourceManager;
import com.dornemex.bos.qing.resource.ResourceManagerFactory;
import com.dornemex.bos.qing.resource.domain.ResourceInfoDomain;
import com.dornemex.bos.qing.resource.exception.ResourceManagementException;
import com.dornemex.bos.qing.schedule.IScheduleEngine;
import com.dornemex.bos.qing.schedule.exception.ScheduleEngineException;
import com.dornemex.bos.qing.schedule.exception.ScheduleModelParseException;
import com.dornemex.bos.qing.schedule.model.AbstractJobParam;
import com.dornemex.bos.qing.schedule.model.Schedule;
import com.dornemex.bos.qing.schema.dao.SchemaManageDao;
import com.dornemex.bos.qing.schema.model.SchemaBO;
import com.dornemex.bos.qing.subject.dao.ISubjectDao;
import com.dornemex.bos.qing.subject.dao.impl.SubjectDaoImpl;
import com.dornemex.bos.qing.util.CollectionUtils;
import com.dornemex.bos.qing.util.IntegratedHelper;
import com.dornemex.bos.qing.util.StringUtils;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class HandOverDomain {

    private QingContext qingContext;
    /**
     * The same transaction manager is passed to every domain and DAO-backed helper created below,
     * so their writes join the transaction that handOver begins and are rolled back together when
     * it marks rollback.
     */
    private ITransactionManagement tx;
    private IDBExcuter dbExcuter;
    private IScheduleEngine scheduleEngine;

    private ResourceInfoDomain resourceInfoDomain;
    private CommonPublishDomain commonPublishDomain;
    private EmailConfigManageDomain emailConfigManageDomain;
    private DashboardDesignDomain dashboardDesignDomain;
    private MessageDomain messageDomain;
    private SubjectManageDomain subjectManageDomain;

    /**
     * Every collaborator field starts as null and is filled by its getter on first use, so other
     * code must reach them through the getters and never read the fields directly.
     */
    private HandOverDao handOverDao;
    private IThemeGroupDao themeGroupDao;
    private IThemeDao iThemeDao;
    private ISubjectDao iSubjectDao;
    private LappDao lappDao;
    private ImageLibraryDao imageLibraryDao;
    private PublishInfoDao publishInfoDao;
    private ThumbnailDomain thumbnailDomain;
    private SchemaManageDao schemaDao;
    private EmailSenderDao emailSenderDao;
    private DashboardDao dashboardDao;
    private DashboardPublishDao dashboardPublishDao;
    private DsbTimingPushDao dsbTimingPushDao;

    /**
     * Set by handOver from the inserted operation row, then read by saveMessage and by every
     * HandOverSource insert as the operation link. Because it lives on the instance, one instance
     * serves one handover at a time, and the value from an earlier call stays until the next
     * handOver overwrites it.
     */
    private String handOverOpeationId;

    /**
     * The owner's user id is appended to this prefix. Two handovers of the same owner's content
     * therefore exclude each other, while handovers of different owners take different locks and
     * can run side by side.
     */
    private static final String HAND_OVER_LOCK_KEY = "hand_over_lock_key_";
    /**
     * A single space serves two purposes. As a source name it marks an item to leave out of
     * message titles and to store as a null name. As a reference target id it is written into
     * reference rows whose id has just been replaced by a full path.
     */
    private static final String HAS_DELETED = " "; // 已删除的对象更改名称为空格

    /**
     * Built lazily by getRefHandler and keyed by reference type, so each handler is created at
     * most once per instance and reused for every reference of that type.
     */
    private Map<RefTypeEnum, IRefHandler> refHandlerMap; //对象交接时使用的引用转换对象

    public HandOverDomain(QingContext qingContext, ITransactionManagement tx, IDBExcuter dbExcuter, IScheduleEngine scheduleEngine){
        this.qingContext = qingContext;
        this.tx = tx;
        this.dbExcuter = dbExcuter;
        this.scheduleEngine = scheduleEngine;
    }

    /**
     * Every getter below follows the same pattern: create on first call from the shared context,
     * executor and transaction, then return the cached object. The fields are unsynchronized, so
     * an instance is meant for one thread.
     */
    private HandOverDao getHandOverDao() {
        if(handOverDao == null) {
            handOverDao = new HandOverDao(qingContext, dbExcuter);
        }
        return handOverDao;
    }

    private IThemeGroupDao getThemeGroupDao() {
        if(themeGroupDao == null) {
            themeGroupDao = new ThemeGroupDaoImpl(dbExcuter);
        }
        return themeGroupDao;
    }

    private IThemeDao getThemeDao() {
        if(iThemeDao == null) {
            iThemeDao = new ThemeDaoImpl(dbExcuter);
        }
        return iThemeDao;
    }

    private ResourceInfoDomain getResourceInfoDomain() {
        if(resourceInfoDomain == null) {
            AbstractResourceManager resourceManager = ResourceManagerFactory.createResourceManager(qingContext);
            resourceInfoDomain = new ResourceInfoDomain(resourceManager);
        }
        return resourceInfoDomain;
    }

    private CommonPublishDomain getCommonPublishDomain() {
        if(commonPublishDomain == null) {
            commonPublishDomain = new CommonPublishDomain(qingContext, tx, dbExcuter);
        }
        return commonPublishDomain;
    }

    /**
     * Returns the email configuration domain and not a publish domain. It is used to load the
     * email push configurations attached to a business id, both when checking whether an item has
     * anything to move and when moving email pushes.
     */
    private EmailConfigManageDomain getPublishManageDomain() {
        if(emailConfigManageDomain == null) {
            emailConfigManageDomain = new EmailConfigManageDomain(qingContext, tx, dbExcuter, null);
        }
        return emailConfigManageDomain;
    }

    private MessageDomain getMessageDomain() {
        if (messageDomain == null) {
            messageDomain = new MessageDomain(qingContext, tx, dbExcuter);
        }
        return messageDomain;
    }

    private SubjectManageDomain getSubjectManageDomain() {
        if (subjectManageDomain == null) {
            subjectManageDomain = new SubjectManageDomain(qingContext, tx, dbExcuter, null);
        }
        return subjectManageDomain;
    }

    private ISubjectDao getSubjectDao() {
        if (iSubjectDao == null) {
            iSubjectDao = new SubjectDaoImpl(dbExcuter);
        }
        return iSubjectDao;
    }
    private LappDao getLappDao() {
        if (lappDao == null) {
            lappDao = new LappDao(dbExcuter);
        }
        return lappDao;
    }

    private DashboardDesignDomain getDashboardDesignDomain() {
        if (dashboardDesignDomain == null) {
            dashboardDesignDomain = new DashboardDesignDomain(qingContext, tx, dbExcuter, null);
        }
        return dashboardDesignDomain;
    }

    private ImageLibraryDao getImageLibraryDao() {
        if (imageLibraryDao == null) {
            imageLibraryDao = new ImageLibraryDao(dbExcuter);
        }
        return imageLibraryDao;
    }

    private PublishInfoDao getPublishInfoDao() {
        if (publishInfoDao == null) {
            publishInfoDao = new PublishInfoDao(dbExcuter);
        }
        return publishInfoDao;
    }

    /**
     * Creates the thumbnail domain with the schedule engine, because lapp thumbnail schedules are
     * looked up through it before their jobs are rebuilt for the new owner.
     */
    public ThumbnailDomain getThumbnailDomain() {
        if (thumbnailDomain == null) {
            thumbnailDomain = new ThumbnailDomain(qingContext, tx, dbExcuter, scheduleEngine);
        }
        return thumbnailDomain;
    }

    private SchemaManageDao getSchemaDao() {
        if (schemaDao == null) {
            schemaDao = new SchemaManageDao(dbExcuter);
        }
        return schemaDao;
    }
    private EmailSenderDao getEmailSenderDao() {
        if (emailSenderDao == null) {
            emailSenderDao = new EmailSenderDao(dbExcuter);
        }
        return emailSenderDao;
    }
    private DashboardDao getDashboardDao() {
        if (dashboardDao == null) {
            dashboardDao = new DashboardDao(dbExcuter);
        }
        return dashboardDao;
    }

    /**
     * Looks the handler up in the EnumMap and, on a miss, asks RefHandlerFactory for one and
     * stores it. Later calls for the same type get the same handler without calling the factory
     * again.
     */
    private IRefHandler getRefHandler(RefTypeEnum refType) {
        if (refHandlerMap == null) {
            refHandlerMap = new EnumMap<>(RefTypeEnum.class);
        }
        IRefHandler refHandler = refHandlerMap.get(refType);
        if (refHandler == null) {
            refHandler = RefHandlerFactory.createHandler(refType, this.dbExcuter, this.qingContext, this.tx);
            refHandlerMap.put(refType, refHandler);
        }
        return refHandler;
    }

    public DashboardPublishDao getDashboardPublishDao() {
        if (dashboardPublishDao == null) {
            dashboardPublishDao = new DashboardPublishDao(dbExcuter);
        }
        return dashboardPublishDao;
    }

    private DsbTimingPushDao getDsbTimingPushDao() {
        if (dsbTimingPushDao == null) {
            dsbTimingPushDao = new DsbTimingPushDao(dbExcuter);
        }
        return dsbTimingPushDao;
    }

    /**
     * Only callers in the admin role may list movable content. The result joins six lists:
     * publishes the user owns, publishes that others made into the user's directories, embedded
     * publishes, and three matching push lists. It is sorted and then pruned by cleanList.
     */
    public List<HandOverVO> queryDataByUserId (String userId) throws AbstractQingIntegratedException, SQLException, HandOverNoPermissionException {
        if (!IntegratedHelper.isCurrentUserInQingAdminRole()) {
            throw new HandOverNoPermissionException();
        }

        List<HandOverVO> handOverVOs = new ArrayList<HandOverVO>(10); //结果集
        List<HandOverVO> ownPublishHandOver; //自己创建的可交接列表
        List<HandOverVO> indirectPublishHandOver; //他人发布到自己的可交接列表
        List<HandOverVO> embeddedPublishHandOver; //发布到自己发布中的点我发布等的可交接列表
        List<HandOverVO> ownPushHandOver; //自己创建的推送中可交接列表
        List<HandOverVO> indirectPushHandOver; //他人创建的可发到推送给自己的可交接列表
        List<HandOverVO> embeddedPushHandOver; //其他推送中包含了自己的推送目录

        // These two collections are reused for each of the three publish lists and are cleared in
        // between. Without the clearing, ids and groups from one list would leak into the
        // filtering of the next.
        List<String>  publishIds = new ArrayList<String>(16);
        Map<String, List<HandOverVO>> publishHandOverMap = new HashMap<String, List<HandOverVO>>(16);

        // Each publish list is first grouped by publish id and then filtered in place by
        // getResultHandOver. The lists passed in are mutated, so the variables hold the filtered
        // results afterwards.
        ownPublishHandOver = getHandOverDao().queryOwnThemePublishDataByUserId(userId);
        buildPublishIdAndHandOverMap(publishIds, ownPublishHandOver, publishHandOverMap);
        getResultHandOver(publishIds, ownPublishHandOver, publishHandOverMap);//获取实际可交接的数据

        indirectPublishHandOver = getHandOverDao().queryIndirectThemePublishDataByUserId(userId);
        publishIds.clear();
        publishHandOverMap.clear();
        buildPublishIdAndHandOverMap(publishIds, indirectPublishHandOver, publishHandOverMap);
        getResultHandOver(publishIds, indirectPublishHandOver, publishHandOverMap);

        embeddedPublishHandOver = getHandOverDao().queryEmbeddedPublishDataByUserId(userId);
        publishIds.clear();
        publishHandOverMap.clear();
        buildPublishIdAndHandOverMap(publishIds, embeddedPublishHandOver, publishHandOverMap);
        getResultHandOver(publishIds, embeddedPublishHandOver, publishHandOverMap);

        // The push lists skip the publish-id filtering. The own-push list is merged from four
        // queries and de-duplicated, while the indirect and embedded push lists come straight from
        // the DAO.
        ownPushHandOver = queryOwnThemePushDataByUserId(userId);
        indirectPushHandOver = getHandOverDao().queryIndirectThemePushDataByUserId(userId);
        embeddedPushHandOver = getHandOverDao().queryEmbeddedPushDataByUserId(userId);

        handOverVOs.addAll(ownPublishHandOver);
        handOverVOs.addAll(indirectPublishHandOver);
        handOverVOs.addAll(embeddedPublishHandOver);
        handOverVOs.addAll(ownPushHandOver);
        handOverVOs.addAll(indirectPushHandOver);
        handOverVOs.addAll(embeddedPushHandOver);
        // Sorting comes before cleanList, which drops a theme-only entry only when a matching
        // entry appears after it in this order. HandOverVO's natural ordering therefore decides
        // which duplicates survive.
        Collections.sort(handOverVOs);
        cleanList(handOverVOs);
        return handOverVOs;
    }

    private List<HandOverVO> queryOwnThemePushDataByUserId(String userId) throws AbstractQingIntegratedException, SQLException {
        // A HashSet merges the email and lapp push results for both themes and publishes. An item
        // that two queries return counts once, according to HandOverVO's own equality. The
        // returned list has no particular order.
        Set<HandOverVO> voSet = new HashSet<HandOverVO>(10);
        voSet.addAll(getHandOverDao().queryThemeEmailPush(userId));
        voSet.addAll(getHandOverDao().queryPublishEmailPush(userId));
        voSet.addAll(getHandOverDao().queryThemeLappPush(userId));
        voSet.addAll(getHandOverDao().queryPublishLappPush(userId));
        List<HandOverVO> voList = new ArrayList<HandOverVO>(voSet);
        return voList;
    }

    /**
     * @param publishIds 企业号类型的发布id
     * @param ownPublishHandOver 查询出来的可移交数据
     * @param ownPublishHandOverMap 存放模型数据引用的发布目录以及模型信息
     * @throws AbstractQingIntegratedException
     * @throws SQLException
     */
    private void getResultHandOver(List<String> publishIds, List<HandOverVO> ownPublishHandOver, Map<String, List<HandOverVO>> ownPublishHandOverMap) throws AbstractQingIntegratedException, SQLException {
        // When no entry of the list has the publish target type "2", the list and map are left
        // exactly as they are and nothing is queried.
        if (CollectionUtils.isEmpty(publishIds)) {
            return;
        }
        // Every publish id the DAO returns for the collected ids is removed with its whole group.
        // For example, with groups P1 of two entries and P2 of one entry, a result of [P1] leaves
        // only P2's entry in the list.
        List<String> ownNotExistsPublishIds = getHandOverDao().queryPublishIdsFromPushRecored(publishIds);
        for (String publishId : ownNotExistsPublishIds) {
            ownPublishHandOverMap.remove(publishId);
        }
        // The caller's list is emptied and refilled from the remaining map groups. Its order now
        // follows HashMap iteration and not the query order, which is harmless because
        // queryDataByUserId sorts afterwards.
        ownPublishHandOver.clear();
        // 取出剩余的可交接数据
        for (Map.Entry<String, List<HandOverVO>> ownPublishHandOverEntry : ownPublishHandOverMap.entrySet()) {
            ownPublishHandOver.addAll(ownPublishHandOverEntry.getValue());
        }
    }

    /**
     * Groups entries by publish id so getResultHandOver can drop a whole publish at once. Only
     * entries with target type "2" contribute ids to check. An id repeats in publishIds when
     * several such entries share it, and a null publish id becomes a single HashMap group.
     */
    private void buildPublishIdAndHandOverMap(List<String> publishIds, List<HandOverVO> ownPublishHandOver, Map<String, List<HandOverVO>> ownPublishHandOverMap) {
        for (HandOverVO  handOverVO : ownPublishHandOver) {
            if ("2".equals(handOverVO.getPublishToType())) { //是企业号
                publishIds.add(handOverVO.getPubId());
            }
            if (ownPublishHandOverMap.get(handOverVO.getPubId()) == null) {
                ownPublishHandOverMap.put(handOverVO.getPubId(), new ArrayList<HandOverVO>(16));
            }
            ownPublishHandOverMap.get(handOverVO.getPubId()).add(handOverVO);
        }
    }

    /**
     * Moves the given items from their owner to toUserId and returns the ids of lapp publishes
     * that were moved. The work runs in order: admin check, encrypted-stream flag, owner lock,
     * transaction, operation row, per-item moves, then one message to each user. Any failure marks
     * the transaction for rollback.
     */
    public Set<String> handOver(List<HandOverVO> handOverVOs, String toUserId, String publishedRuntimeUrl,
                                String paramPathPrefix, Map<String, String> publishAppTypeMap) throws AbstractQingIntegratedException, HandOverException {
        String userId = qingContext.getUserId();
        if (!IntegratedHelper.isCurrentUserInQingAdminRole()) {
            throw new HandOverNoPermissionException();
        }

        List<String> dataModelingQSGarbage = new ArrayList<String>();

        ILock lock = null;
        try {
            // The thread-scoped encrypted-stream flag is set before any model is loaded, so reads
            // done during the move use the handover mode. The finally block clears it on every
            // path out of this method.
            QingEncryptedStreamUtil.setEncryptedFlag(QingEncryptedStreamUtil.EncryptedType.HANDOVER);
            // The owner is taken from the first item only, so the lock, the operation row and the
            // owner's message all assume every item shares that creator. An empty list fails here
            // and ends up wrapped as a HandOverException.
            String owerUserId = handOverVOs.get(0).getSourceCreatorId();

            lock = LockFactory.createLock(HAND_OVER_LOCK_KEY + owerUserId);
            // When the lock is already held and tryLock with 1000L does not get it, the call ends
            // with IsInHandOveringException and nothing is written.
            boolean falg = lock.tryLock(1000L);
            if (!falg) {
                throw new IsInHandOveringException();
            }

            // The transaction starts only after the lock is held, so a blocked request does not
            // open a transaction. All DAO and domain writes below, message saving included, run
            // inside it.
            tx.beginRequired();

            HandOverOpeation handOverOpeation = new HandOverOpeation();
            handOverOpeation.setCreatorId(userId);
            handOverOpeation.setFromUserId(owerUserId);
            handOverOpeation.setToUserId(toUserId);
            // The generated id is stored in the field before doHandOver, because every source
            // record and both messages link back to this operation through it.
            handOverOpeationId = getHandOverDao().insertHandOverOpeation(handOverOpeation);

            Map<Integer, List<String>> handOverNameMap = new HashMap<Integer, List<String>>();
            // handOverNameMap collects, for each item index, the names of publishes and pushes
            // moved along with that item. The message text below uses these names and counts them.
            Set<String> handOverLappPublishIds = doHandOver(handOverVOs, toUserId, publishedRuntimeUrl, paramPathPrefix, publishAppTypeMap, owerUserId, handOverNameMap, dataModelingQSGarbage);

            //发送message消息到移交旧用户、新用户
            // message消息把被交接人需要知道，交接的是什么内容，内容太多显示前3个
            StringBuilder handOverSourceNames = new StringBuilder();
            // Item names and their nested names are listed until three are collected. Example:
            // items A and B, where A carries nested names P1 and P2. At index 0 the code appends
            // A, P1 and P2, and the total becomes 2+2=4. The loop then stops before B, so only
            // names from visited indexes are counted.
            int countNum = 0;
            int totalNum = handOverVOs.size();
            for (int i = 0  ; i < handOverVOs.size() && countNum < 3; i++) {
                HandOverVO handOverVO = handOverVOs.get(i);
                if (StringUtils.isNotEmpty(handOverVO.getSourceName()) && !HAS_DELETED.equals(handOverVO.getSourceName())) {
                    handOverSourceNames.append("“").append(handOverVO.getSourceName()).append("”、");
                    countNum ++;
                }
                List<String> handOverNameList = handOverNameMap.get(i);
                if (CollectionUtils.isNotEmpty(handOverNameList)) {
                    totalNum += handOverNameList.size();
                    for (int j = 0; j < handOverNameList.size() && countNum < 3; j++, countNum++) {
                        handOverSourceNames.append("“").append(handOverNameList.get(j)).append("”、");
                    }
                }
            }
            // Each name is followed by a closing quote and a Chinese enumeration comma, so
            // removing the last character drops the trailing comma. When nothing was collected the
            // builder stays empty and no characters are removed.
            if (handOverSourceNames.length() > 0) {
                handOverSourceNames.delete(handOverSourceNames.length() - 1, handOverSourceNames.length());
            }
            // Both titles come from localized templates with the admin's display name and the
            // quoted names substituted. One title tells the receiver what arrived, and the other
            // tells the previous owner what was moved.
            String messageTitleTo = Messages.getMLS(qingContext, "messageTitleHandOverTo", "轻分析管理员“$param1”向您移交了$param2", Messages.ProjectName.QING_THEME)
                    .replace("$param1", IntegratedHelper.getUserName(userId))
                    .replace("$param2", handOverSourceNames);
            String messageTitleFrom = Messages.getMLS(qingContext, "messageTitleHandOverFrom", "轻分析管理员“$param1”将$param2", Messages.ProjectName.QING_THEME)
                    .replace("$param1", IntegratedHelper.getUserName(userId))
                    .replace("$param2", handOverSourceNames);
            // When more than three entries were counted, both titles get the "and N items" suffix.
            // With the example above the total is 4, so the suffix reads 4 even though three names
            // are shown.
            if (totalNum > 3) {
                messageTitleTo += Messages.getMLS(qingContext, "messageTitleHandOverCommon", "等$param3项内容", Messages.ProjectName.QING_THEME).replace("$param3", totalNum + "");
                messageTitleFrom += Messages.getMLS(qingContext, "messageTitleHandOverCommon", "等$param3项内容", Messages.ProjectName.QING_THEME).replace("$param3", totalNum + "");
            }
            messageTitleFrom += Messages.getMLS(qingContext, "messageTitleHandOverToUser", "移交给了“$param4”", Messages.ProjectName.QING_THEME).replace("$param4", IntegratedHelper.getUserName(toUserId));

            // Both messages are saved without a separate transaction, so they commit or roll back
            // together with the ownership changes.
            saveMessage(toUserId, messageTitleTo);
            saveMessage(owerUserId, messageTitleFrom);
            return handOverLappPublishIds;
        } catch (AbstractQingIntegratedException e) {
            // Known exceptions are rethrown as they are, while SQL and any other exception are
            // wrapped in HandOverException. Every branch marks rollback first, so no partial move
            // is committed.
            tx.markRollback();
            throw e;
        } catch (SQLException e) {
            tx.markRollback();
            throw new HandOverException(e);
        } catch (HandOverException e) {
            tx.markRollback();
            throw e;
        } catch (Exception e) {
            tx.markRollback();
            throw new HandOverException(e);
        } finally {
            // The cleanup order is: end the transaction, clear the encrypted flag, delete the
            // collected DATAMODELING_QS files, then release the lock if it was created. The file
            // deletion runs even when the transaction was rolled back.
            tx.end();
            QingEncryptedStreamUtil.clearEncryptedFlag();
            clearDataModelingQSGarbage(dataModelingQSGarbage);
            if (lock != null) {
                lock.unlock();
            }
        }
    }

    private void clearDataModelingQSGarbage(List<String> dataModelingQSGarbage) {
        // Each path collected during subject schedule moves is deleted as a DATAMODELING_QS file
        // without a user-id check, because the files still sit under the previous owner.
        for (String filePath : dataModelingQSGarbage) {
            IQingFileUpdater fileUpdater = FileFactory.newFileUpdater(qingContext, QingPersistentFileType.DATAMODELING_QS, filePath);
            fileUpdater.deleteIgnoreUserId();
        }
    }

    /**
     * Builds a normal-level business news message for one receiver. Its business id is the current
     * operation id, which lets loadUnReadHandOverOperationRecord later find the operation from the
     * message.
     */
    private void saveMessage(String toUserId, String messageTitle) throws AbstractQingIntegratedException, SQLException, MessageParamErrorException {
        List<String> messageReceiverIdList = new ArrayList<String>();
        messageReceiverIdList.add(toUserId);
        SaveMessageVo saveMessageVo = new SaveMessageVo();
        saveMessageVo.setMessageLevel(MessageLevelTypeEnum.NORMAL_LEVEL);
        saveMessageVo.setMessageType(MessageTypeEnum.BIZ_NEWS);
        saveMessageVo.setMessageTitle(messageTitle);

        saveMessageVo.setBizId(handOverOpeationId);
        saveMessageVo.setAppType(AppTypeEnum.qing);
        saveMessageVo.setBizType(BizTypeEnum.HAND_OVER_NEWS);
        saveMessageVo.setReceiverIdList(messageReceiverIdList);

        getMessageDomain().saveMessageNoTx(saveMessageVo);

    }

    private Set<String> doHandOver(List<HandOverVO> handOverVOs, String toUserId, String publishedRuntimeUrl,
                                   String paramPathPrefix, Map<String, String> publishAppTypeMap, String owerUserId,
                                   Map<Integer, List<String>> handOverNameMap, List<String> dataModelingQSGarbage)
            throws HandOverException, AbstractQingIntegratedException, SQLException {
        Set<String> lappPublishIds = new HashSet<String>(10);
        // Sends each item to its routine by source type and gives each item its own name list,
        // stored under the item's index for handOver's message. An item whose type matches no
        // branch adds no lapp ids and records an empty name list.
        for (int i = 0 ;i < handOverVOs.size(); i++) {
            Set<String> handOverLappPublishIds = new HashSet<String>(10);
            HandOverVO  handOverVO = handOverVOs.get(i);
            String sourceType = handOverVO.getSourceType();

            List<String> handOverNames = new ArrayList<String>();
            if (SourceTypeEnum.SUBJECT.getSourceType().equals(sourceType)) {
                handOverLappPublishIds = themeHandOver(handOverVO, toUserId,  publishedRuntimeUrl, paramPathPrefix, publishAppTypeMap , owerUserId, handOverNames, dataModelingQSGarbage);
            }else if (SourceTypeEnum.DSB.getSourceType().equals(sourceType)) {
                handOverLappPublishIds = dsbHandOver(handOverVO, toUserId,  publishedRuntimeUrl, paramPathPrefix, publishAppTypeMap , owerUserId, handOverNames, dataModelingQSGarbage);
            }else if (SourceTypeEnum.PUBLISH.getSourceType().equals(sourceType)) {
                handOverLappPublishIds = publishHandOver(handOverVO, toUserId,  publishedRuntimeUrl, paramPathPrefix, publishAppTypeMap , owerUserId, handOverNames);
            }else if (SourceTypeEnum.BILL.getSourceType().equals(sourceType) || sourceType == null) {
                // A null source type is handled like BILL, so entries that carry no source type go
                // through the publish-and-push routine.
                handOverLappPublishIds = publishPushHandOver(handOverVO, toUserId,  publishedRuntimeUrl, paramPathPrefix, publishAppTypeMap , owerUserId, handOverNames);
            }
            lappPublishIds.addAll(handOverLappPublishIds);
            handOverNameMap.put(i, handOverNames);
        }
        return lappPublishIds;
    }

    private Set<String> themeHandOver(HandOverVO handOverVO, String toUserId, String publishedRuntimeUrl, String paramPathPrefix, Map<String, String> publishAppTypeMap, String owerUserId, List<String> handOverNameList, List<String> dataModelingQSGarbage)
            throws AbstractQingIntegratedException, SQLException, HandOverException {
        // The theme or group move runs first, because it inserts the HandOverSource row whose id
        // the publish and push records below attach to. The subject's schemas are moved right
        // after.
        String hoSourceId = updateThemeUserId(handOverVO, toUserId, dataModelingQSGarbage);//更新目录和微主题用户
        getHandOverDao().updateSubjectSchemaUserId(handOverVO, toUserId);  //更新微主题关联的schema

        Set<String> lappPublishIds = updatePublishByTagId(handOverVO, toUserId, hoSourceId, publishAppTypeMap, owerUserId, publishedRuntimeUrl, paramPathPrefix, handOverNameList);

        updateEmailPush(handOverVO, toUserId, hoSourceId, publishedRuntimeUrl, owerUserId, handOverNameList);
        updateLappPush(handOverVO, toUserId, hoSourceId, paramPathPrefix,owerUserId, handOverNameList);
        return lappPublishIds;
    }

    private Set<String> publishHandOver(HandOverVO handOverVO, String toUserId, String publishedRuntimeUrl, String paramPathPrefix, Map<String, String> publishAppTypeMap, String owerUserId, List<String> handOverNameList)
            throws AbstractQingIntegratedException, SQLException, HandOverException {

        // An item with no email push, lapp push or publish under its source id ends the whole
        // handover with NothingToHandOverException, which rolls back every earlier item.
        if (!checkPushOrPubExist(handOverVO, owerUserId)) {
            throw new NothingToHandOverException();
        }

        HandOverSource handOverSource = new HandOverSource();
        handOverSource.setOperationId(handOverOpeationId);
        handOverSource.setSourceId(handOverVO.getSourceId());
        // A source whose name is the deleted marker is stored with null old and new names, and the
        // item takes that null name afterwards, so the message loop skips it.
        handOverSource.setSourceNewName(HAS_DELETED.equals(handOverVO.getSourceName()) ? null : handOverVO.getSourceName());
        handOverSource.setSourceOldName(HAS_DELETED.equals(handOverVO.getSourceName()) ? null : handOverVO.getSourceName());
        handOverSource.setSourcePathId(handOverVO.getSourcePathId());
        handOverSource.setSourcePathName(handOverVO.getSourcePathName());
        // A missing source type is stored as a single space and not as null.
        handOverSource.setSourceType(StringUtils.isEmpty(handOverVO.getSourceType()) ? " " : handOverVO.getSourceType());
        String hoSourceId = getHandOverDao().insertHandOverSource(handOverSource);
        handOverVO.setSourceName(handOverSource.getSourceNewName());

        Set<String> lappPublishIds = updatePublishByTagId(handOverVO, toUserId, hoSourceId, publishAppTypeMap, owerUserId, publishedRuntimeUrl, paramPathPrefix, handOverNameList);
        return lappPublishIds;
    }

    private Set<String> dsbHandOver(HandOverVO handOverVO, String toUserId, String publishedRuntimeUrl, String paramPathPrefix, Map<String, String> publishAppTypeMap, String owerUserId, List<String> handOverNameList, List<String> dataModelingQSGarbage) throws AbstractQingIntegratedException, SQLException, HandOverException {
        // Unlike themeHandOver, no subject schema update runs here. Dashboard-specific reference
        // moves happen inside updateThemeUserId.
        String hoSourceId = updateThemeUserId(handOverVO, toUserId, dataModelingQSGarbage);//更新微主题和微主题用户

        Set<String> lappPublishIds = updatePublishByTagId(handOverVO, toUserId, hoSourceId, publishAppTypeMap, owerUserId, publishedRuntimeUrl, paramPathPrefix, handOverNameList);

        updateEmailPush(handOverVO, toUserId, hoSourceId, publishedRuntimeUrl, owerUserId, handOverNameList);
        updateLappPush(handOverVO, toUserId, hoSourceId, paramPathPrefix,owerUserId, handOverNameList);
        return lappPublishIds;
    }

    /**
     * Moves the publishes tied to a source and returns the ids of lapp publishes among them. For
     * each publish it relocates the publish into a path of the new owner, renames it on a clash,
     * moves its schemas and report references, records it, and handles lapp specifics. A
     * file-quota check follows at the end.
     */
    private Set<String> updatePublishByTagId(HandOverVO handOverVO, String toUserId, String hoSourceId, Map<String, String> publishAppTypeMap, String owerUserId, String publishedRuntimeUrl, String paramPathPrefix, List<String> handOverNameList) throws AbstractQingIntegratedException, SQLException, HandOverException {
        Set<String> lappPublishIds = new HashSet<String>(10);
        //查询出所有的发布目录，更新用户id
        List<PublishPO> publishPOList = new ArrayList<PublishPO>(10);
        String sourceId = handOverVO.getSourceId();
        // When the source is itself a publish, only its email and lapp pushes are moved and the
        // publish list stays empty, so the loops below do nothing and only the file resource
        // update runs.
        if (PublishUtil.isPublish(sourceId)) {
            updateEmailPush(handOverVO, toUserId, hoSourceId, publishedRuntimeUrl, owerUserId, handOverNameList);
            updateLappPush(handOverVO, toUserId, hoSourceId, paramPathPrefix,owerUserId, handOverNameList);
        } else {
            publishPOList = getCommonPublishDomain().loadPublishInfos(handOverVO.getSourceId(), handOverVO.getSourceCreatorId());
        }

        // Only entries whose own id is a publish id and whose target type is neither 2 nor 6 add
        // their name to the message list. Those two types are the ones the push records below
        // carry.
        if (handOverNameList != null && CollectionUtils.isNotEmpty(publishPOList)) {
            for (PublishPO publishPO : publishPOList) {
                if (PublishUtil.isPublish(publishPO.getId()) && publishPO.getPublishTargetType() != 2 && publishPO.getPublishTargetType() != 6) { //发布目录
                    handOverNameList.add(publishPO.getName());
                }
            }
        }

        for (PublishPO publishPO : publishPOList) {
            AbstractPublishTargetDomain publishTargetDomain = PublishTargetDomainFactory.createPublishTargetDomain(qingContext, tx, dbExcuter, null, publishPO.getPublishTargetType());
            // A target type the factory does not support returns null, and that publish is skipped
            // entirely, with no path, name, schema or reference changes.
            if (publishTargetDomain != null) {
                String publishId = publishPO.getId();
                // The old path's name is read, and the same path is found or created for the new
                // owner. The publish name is then made unique there. For example, if "Sales" and
                // "Sales_1" already exist, the publish becomes "Sales_2".
                String pathName = publishTargetDomain.loadPathNamePOByPathId(publishPO.getPath());
                String publishPathId = publishTargetDomain.loadOrCreatePath(toUserId, publishPO.getPath(), pathName);
                String publishNewName = getPublishName(publishPO.getPublishTargetType(), publishPO.getName(), publishPO.getName(), publishPathId, toUserId, 0);
                getHandOverDao().updatePublishedUserId(publishId, publishPathId, publishNewName, toUserId);
                //更新下类型当为主题的schema， 以及 引用模型。
                List<SchemaBO> owerSchemaList = getSchemaDao().loadSchemaAttrs(publishId, owerUserId);
                // Schemas of the old owner whose id is absent from the new owner's list are moved.
                // Each is renamed away from every other schema name in both lists. For example,
                // "S" clashing with another "S" becomes "S_1", and the rename is only written when
                // the name changed.
                List<SchemaBO> toUserIdSchemaList = getSchemaDao().loadSchemaAttrs(publishId, toUserId);
                for (SchemaBO schemaBO : owerSchemaList) {
                    boolean exist = false;
                    for (SchemaBO toSchemaBO : toUserIdSchemaList) {
                        if (toSchemaBO.getfId().equals(schemaBO.getfId())) {
                            exist = true;
                            break;
                        }
                    }
                    if (!exist) {
                        String schemaName = schemaBO.getSchemaName();
                        List<SchemaBO> otherSchemaBOs = new ArrayList<SchemaBO>();
                        otherSchemaBOs.addAll(owerSchemaList);
                        otherSchemaBOs.addAll(toUserIdSchemaList);
                        otherSchemaBOs.remove(schemaBO);
                        Set<String> nameSet = new HashSet<String>(10);
                        for (SchemaBO otherSchemaBO : otherSchemaBOs) {
                            nameSet.add(otherSchemaBO.getSchemaName());
                        }
                        String schemaNameNew = getNewName(schemaName, schemaName, 0, nameSet);
                        if (!schemaNameNew.equals(schemaName)) {
                            getHandOverDao().updatePublishedSchemaName(schemaBO.getfId(), schemaNameNew);
                        }
                        getHandOverDao().updatePublishedSchemaUser(schemaBO.getfId(), toUserId, owerUserId);
                    }
                }

                String publishIdKey = "publishId";
                // Only qingreport references are rewritten, and each has one of two forms. An id
                // with no path is resolved to a path under the previous creator and stored as a
                // path. A path with no id is resolved to an id under the new owner. A reference
                // holding both is left unchanged. An unknown type string makes valueOf throw.
                List<ReferenceMap> referenceMaps = getDashboardPublishDao().getRefList(publishPO.getId());
                for (ReferenceMap referenceMap : referenceMaps) {
                    String refType = referenceMap.getRefType();
                    RefTypeEnum refTypeEnum =  RefTypeEnum.valueOf(refType);
                    if (RefTypeEnum.qingreport == refTypeEnum) {
                        String refToId = referenceMap.getRefToId();
                        String fullPath = referenceMap.getRefToFullPath();
                        IRefHandler refHandler = getRefHandler(RefTypeEnum.valueOf(refType));
                        ISwitchPathAndIdHandler switchPathAndIdHandler = refHandler.getSwitchPathAndIdHandler();
                        // An id that cannot be turned into a path leaves the reference untouched.
                        // In either case the continue prevents the path-to-id branch from also
                        // running on the same reference.
                        if (StringUtils.isBlank(fullPath)) {//上移交人去查，转路径
                            fullPath = switchPathAndIdHandler.switchRefIdToPath(referenceMap
                                    .getRefToId(), handOverVO.getSourceCreatorId());
                            if (StringUtils.isNotBlank(fullPath)) {
                                referenceMap.setRefToId(HAS_DELETED);//刷新ref表
                                referenceMap.setRefToFullPath(fullPath);
                                referenceMap.put(publishIdKey, publishId);
                                getDashboardPublishDao().updateRef(referenceMap);
                            }
                            continue;
                        }
                        if (StringUtils.isBlank(refToId)) {//被移交人能找到，路径转id
                            refToId = switchPathAndIdHandler.switchRefPathToId(fullPath, toUserId);
                            if (StringUtils.isNotBlank(refToId)) {
                                referenceMap.setRefToId(refToId);
                                referenceMap.setRefToFullPath(null);//刷新ref表
                                referenceMap.put(publishIdKey, publishId);
                                getDashboardPublishDao().updateRef(referenceMap);
                            }
                        }
                    }
                }

                String newPublishPathName = publishTargetDomain.loadPathNameByPath(publishPathId, publishId);
                // A HandOverPublish record is skipped for type 6, and for type 2 unless the path
                // is "lightapp". Those entries are recorded by the push routines instead, so they
                // are not counted twice.
                if (publishPO.getPublishTargetType() != 6 && !(publishPO.getPublishTargetType() == 2 && !publishPO.getPath().equals("lightapp"))) { //6 是邮件推送且没有目录
                    HandOverPublish handOverPublish = new HandOverPublish();
                    handOverPublish.setHoSourceId(hoSourceId);
                    handOverPublish.setPubId(publishPO.getId());
                    handOverPublish.setPublishToType(publishPO.getPublishTargetType());
                    handOverPublish.setPubNewName(publishNewName);
                    handOverPublish.setPubOldName(publishPO.getName());
                    handOverPublish.setPubPath(publishPathId);
                    handOverPublish.setPubPathName(newPublishPathName);
                    handOverPublish.setPubType(PublishTypeEnum.PUBLISH.name());
                    getHandOverDao().insertHandOverPublish(handOverPublish);
                }
                // For a "lightapp" publish the id is returned to the caller. An ILappStrategy
                // registration is required. When the caller supplied an app type for this publish,
                // the new owner must already have an open id configured for it. After that the
                // thumbnail schedule is moved.
                if (publishPO.getPublishTargetType() == 2 && publishPO.getPath().equals("lightapp")) { //是轻分析直达号
                    lappPublishIds.add(publishId);
                    ILappStrategy lappStrategy = CustomStrategyRegistrar.getStrategy(ILappStrategy.class);
                    if (lappStrategy == null) {
                        throw new RuntimeException("cannot found the implement of ILappStrategy.");
                    }
                    String appType = publishAppTypeMap.get(publishId);
                    if (appType != null && !lappStrategy.hasConfigOpenIdByUserIdAndAppType(toUserId, appType, qingContext, dbExcuter, tx, scheduleEngine)) {
                        throw new HandOverNotGetLappOpenIdException();
                    }
                    updateLappPublishThumbnailSchedule(publishPO, toUserId);
                }
            }
        }

        // File resources tied to the source are moved to the new owner. The storage check is then
        // asked about zero extra bytes, so it fails only when the new owner is already over the
        // limit once these files are counted. A failure rolls back the whole handover.
        getHandOverDao().updatePublishFileResourceUserId(handOverVO.getSourceId(), toUserId);
        try {
            boolean isEnough = getResourceInfoDomain().getFileResourceDomain().isEnoughFileSize(0L, toUserId);
            if (!isEnough) {
                throw new HandOverQingFileStorageLimitException();
            }
        } catch (ResourceManagementException e) {
            throw new HandOverException(e);
        }

        return lappPublishIds;
    }

    /**
     * Handles push-type and untyped items. It records the source, moves any publishes and then
     * moves the source's email and lapp pushes. As with publishHandOver, an item with nothing
     * attached aborts the handover.
     */
    private Set<String> publishPushHandOver(HandOverVO handOverVO, String toUserId, String publishedRuntimeUrl, String paramPathPrefix, Map<String, String> publishAppTypeMap, String owerUserId, List<String> handOverNameList)
            throws AbstractQingIntegratedException, SQLException, HandOverException {

        if (!checkPushOrPubExist(handOverVO, owerUserId)) {
            throw new NothingToHandOverException();
        }
        HandOverSource handOverSource = new HandOverSource();
        handOverSource.setOperationId(handOverOpeationId);
        handOverSource.setSourceId(handOverVO.getSourceId());
        handOverSource.setSourceNewName(HAS_DELETED.equals(handOverVO.getSourceName()) ? null : handOverVO.getSourceName());
        handOverSource.setSourceOldName(HAS_DELETED.equals(handOverVO.getSourceName()) ? null : handOverVO.getSourceName());
        handOverSource.setSourcePathId(handOverVO.getSourcePathId());
        handOverSource.setSourcePathName(handOverVO.getSourcePathName());
        handOverSource.setSourceType(StringUtils.isEmpty(handOverVO.getSourceType()) ? " " : handOverVO.getSourceType());
        String hoSourceId = getHandOverDao().insertHandOverSource(handOverSource);
        handOverVO.setSourceName(handOverSource.getSourceNewName());
        Set<String> lappPublishIds = updatePublishByTagId(handOverVO, toUserId, hoSourceId, publishAppTypeMap, owerUserId, publishedRuntimeUrl, paramPathPrefix, handOverNameList);

        updateEmailPush(handOverVO, toUserId, hoSourceId, publishedRuntimeUrl, owerUserId, handOverNameList);
        updateLappPush(handOverVO, toUserId, hoSourceId, paramPathPrefix,owerUserId, handOverNameList);
        return lappPublishIds;
    }


    /**
     * The checks run from the cheapest answer to the broadest one and stop at the first non-empty
     * result. Email and lapp configs are looked up under the given owner, while publishes are
     * looked up under the item's creator.
     */
    private boolean checkPushOrPubExist(HandOverVO handOverVO, String fromUserId) throws AbstractQingIntegratedException, SQLException {
        List<EmailConfig> emailConfigs = getPublishManageDomain().loadEmailConfigsByBizId(handOverVO.getSourceId(), fromUserId);
        if (!emailConfigs.isEmpty()) {
            return true;
        }
        List<LappSchedulePushConfigModel> lappConfigs = getLappDao().loadConfigInfoByTagId(fromUserId, handOverVO.getSourceId());
        if (!lappConfigs.isEmpty()) {
            return true;
        }
        List<PublishPO> publishPOList = getCommonPublishDomain().loadPublishInfos(handOverVO.getSourceId(), handOverVO.getSourceCreatorId());
        if (!publishPOList.isEmpty()) {
            return true;
        }
        return false;
    }

    private void updateEmailPush(HandOverVO handOverVO, String toUserId, String hoSourceId, String publishedRuntimeUrl, String owerUserId, List<String> handOverNameList) throws AbstractQingIntegratedException, SQLException, HandOverException {
        String senderId = null;
        //更新邮件推送
        List<EmailConfig> emailConfigs = getPublishManageDomain().loadEmailConfigsByBizId(handOverVO.getSourceId(), owerUserId);
        // The sender is resolved once, on the first config, and reused for the rest. The new
        // owner's existing sender is used when there is one. Otherwise the old owner's sender is
        // copied under the new owner's id and inserted. With no configs, no sender is looked up or
        // created.
        for (EmailConfig emailConfig : emailConfigs){
            if (senderId == null) {
                EmailSenderVO toUserIdEmailSenderVO = getEmailSenderDao().getUserEmailSender(toUserId, false);
                if (toUserIdEmailSenderVO == null) {
                    EmailSenderVO owerUserIdEmailSenderVO = getEmailSenderDao().getUserEmailSender(owerUserId, false);
                    owerUserIdEmailSenderVO.setUserId(toUserId);
                    senderId = getEmailSenderDao().insert(owerUserIdEmailSenderVO);
                } else {
                    senderId = toUserIdEmailSenderVO.getId();
                }
            }
            getHandOverDao().updateEmailPushedUserId(emailConfig.getId(), toUserId, senderId);

            // References saved for this email push under type 6 go through the same id-or-path
            // rewrite as timed pushes.
            List<ReferenceMap> referenceMaps =  getDsbTimingPushDao().getRefList(emailConfig.getId(), 6);
            timingPushUpdateRef(handOverVO, toUserId, referenceMaps);

            HandOverPublish handOverPublish = new HandOverPublish();
            handOverPublish.setHoSourceId(hoSourceId);
            handOverPublish.setPubId(emailConfig.getId());
            handOverPublish.setPublishToType(6);
            handOverPublish.setPubNewName(emailConfig.getNameRule().getName());
            handOverPublish.setPubOldName(emailConfig.getNameRule().getName());
            handOverPublish.setPubPath(null);
            handOverPublish.setPubPathName(null);
            handOverPublish.setPubType(PublishTypeEnum.PUSH.name());
            getHandOverDao().insertHandOverPublish(handOverPublish);

            handOverNameList.add(emailConfig.getNameRule().getName());

            // Only configs whose schedule switch is on have their job rebuilt for the new owner.
            // updateEmailPushSchedule checks the switch again and also requires a schedule period.
            if (emailConfig.getScheduleSwitch()) {
                updateEmailPushSchedule(emailConfig, publishedRuntimeUrl, toUserId);
            }
        }

    }

    private void updateLappPush(HandOverVO handOverVO, String toUserId, String hoSourceId, String paramPathPrefix, String owerUserId, List<String> handOverNameList) throws AbstractQingIntegratedException, SQLException, HandOverException {
        //更新轻分析直达号映射
        List<LappSchedulePushConfigModel> allConfigInfo = getLappDao().loadConfigInfoByTagId(owerUserId, handOverVO.getSourceId());
        // For every lapp config of the old owner tied to the source, this moves the config, its
        // push records and its thumbnail file resources, rewrites its type-2 references, and
        // checks quota. It then records the push, adds its name for the message, and rebuilds the
        // job when scheduling is open.
        for (int i = 0; i < allConfigInfo.size(); i++) {
            LappSchedulePushConfigModel configInfo = allConfigInfo.get(i);
            getHandOverDao().updateLappPushUserId(configInfo, toUserId);
            getHandOverDao().updateLappPushRecordUserId(configInfo, toUserId);

            getHandOverDao().updateLappPushThumbnailFileResourceUserId(configInfo.getId(), toUserId);

            List<ReferenceMap> referenceMaps =  getDsbTimingPushDao().getRefList(configInfo.getId(), 2);
            timingPushUpdateRef(handOverVO, toUserId, referenceMaps);

            try {
                // The quota check runs once per config, right after that config's thumbnails are
                // moved, so the first config that pushes the new owner over the limit stops the
                // handover.
                boolean isEnough = getResourceInfoDomain().getFileResourceDomain().isEnoughFileSize(0L, toUserId);
                if (!isEnough) {
                    throw new HandOverQingFileStorageLimitException();
                }
            } catch (ResourceManagementException e) {
                throw new HandOverException(e);
            }

            HandOverPublish handOverPublish = new HandOverPublish();
            handOverPublish.setHoSourceId(hoSourceId);
            handOverPublish.setPubId(configInfo.getId());
            handOverPublish.setPublishToType(2);
            handOverPublish.setPubNewName(configInfo.getName());
            handOverPublish.setPubOldName(configInfo.getName());
            handOverPublish.setPubPath(null);
            handOverPublish.setPubPathName(null);
            handOverPublish.setPubType(PublishTypeEnum.PUSH.name());
            getHandOverDao().insertHandOverPublish(handOverPublish);

            handOverNameList.add(configInfo.getName());

            if (configInfo.isOpenSchedule()) {
                updateLappPushSchedule(configInfo, paramPathPrefix, toUserId);
            }
        }
    }

    private void timingPushUpdateRef(HandOverVO handOverVO, String toUserId, List<ReferenceMap> referenceMaps) throws AbstractQingIntegratedException, SQLException {
        // Applies the qingreport id-or-path rewrite to timed push references. A reference holding
        // both an id and a path is left as it is, and other reference types are ignored.
        for (ReferenceMap referenceMap : referenceMaps) {
            String refType = referenceMap.getRefType();
            RefTypeEnum refTypeEnum =  RefTypeEnum.valueOf(refType);
            if (RefTypeEnum.qingreport == refTypeEnum) {
                String refToId = referenceMap.getRefToId();
                String fullPath = referenceMap.getRefToFullPath();
                IRefHandler refHandler = getRefHandler(RefTypeEnum.valueOf(refType));
                ISwitchPathAndIdHandler switchPathAndIdHandler = refHandler.getSwitchPathAndIdHandler();
                if (StringUtils.isBlank(fullPath)) {//上移交人去查，转路径
                    fullPath = switchPathAndIdHandler.switchRefIdToPath(referenceMap
                            .getRefToId(), handOverVO.getSourceCreatorId());
                    if (StringUtils.isNotBlank(fullPath)) {
                        referenceMap.setRefToId(HAS_DELETED);//刷新ref表
                        referenceMap.setRefToFullPath(fullPath);
                        // The loaded row's FID value is copied under the "id" key before the
                        // update, which is the key the timed-push DAO update reads.
                        referenceMap.put("id", referenceMap.get("FID"));
                        getDsbTimingPushDao().updateRef(referenceMap);
                    }
                    continue;
                } if (StringUtils.isBlank(refToId)) {//被移交人能找到，路径转id
                    // This branch is reached only when a path was present, because the blank-path
                    // branch always continues. It works as an else of the check above.
                    refToId = switchPathAndIdHandler.switchRefPathToId(fullPath, toUserId);
                    if (StringUtils.isNotBlank(refToId)) {
                        referenceMap.setRefToId(refToId);
                        referenceMap.setRefToFullPath(null);//刷新ref表
                        referenceMap.put("id", referenceMap.get("FID"));
                        getDsbTimingPushDao().updateRef(referenceMap);
                    }
                }
            }
        }
    }

    /**
     * Both failure kinds from removing the job are wrapped in HandOverException. The job is keyed
     * by the given pk id, and the callers remove it before saving a replacement.
     */
    private void deleteSchedule(String pkId) throws HandOverException {
        try {
            scheduleEngine.deleteJob(qingContext, null, pkId);
        } catch (AbstractQingIntegratedException e) {
            throw new HandOverException(e);
        } catch (ScheduleEngineException e) {
            throw new HandOverException(e);
        }
    }

    /**
     * Moves a theme to the new owner and returns the HandOverSource id. The steps are: find or
     * create a group with the same name, make the theme name unique, update the theme, then do
     * subject-file and schedule work or dashboard reference work by type, and finally record the
     * source.
     */
    private String updateThemeUserId(HandOverVO handOverVO, String toUserId, List<String> dataModelingQSGarbage) throws AbstractQingIntegratedException, SQLException, HandOverException {
        String sourceCreatorId = handOverVO.getSourceCreatorId();
        ThemePO themePO = getThemeDao().getThemeByID(handOverVO.getSourceId());
        if (themePO == null) {
            throw new HandOverSourceNotExistException();
        }
        // The item's path name is the fallback for when the old group no longer exists. When the
        // group still exists, its current name wins.
        String themeGroupName = handOverVO.getSourcePathName(); //兼容已删除的情况
        ThemeGroupVO owerUserIdThemeGroupVO = getThemeGroupDao().loadThemeGroupByGroupId(themePO.getUserID(), themePO.getGroupID());
        if (owerUserIdThemeGroupVO != null){
            themeGroupName = owerUserIdThemeGroupVO.getThemeGroupName();
        }
        ThemeGroupPO themeGroupPO = new ThemeGroupPO();
        themeGroupPO.setThemeGroupName(themeGroupName);
        themeGroupPO.setUserID(toUserId);
        String themeGroupId = null;
        // Creating the group under the new owner fails with a duplicate-name exception when the
        // owner already has one. That group is then looked up by name and reused, so themes land
        // in the existing group.
        try {
            themeGroupId = getThemeGroupDao().saveThemeGroup(themeGroupPO);
        } catch (ThemeGroupDuplicateNameException e) {
            ThemeGroupVO toUserIdThemeGroupVO = getThemeGroupDao().loadThemeGroupByGroupName(toUserId, themeGroupName);
            themeGroupId = toUserIdThemeGroupVO.getThemeGroupID();
        }

        //更新主题
        String themeName = themePO.getThemeName();
        // Clash candidates are the new owner's themes in that group matched by name and theme
        // type. For example, "Report" with "Report" and "Report_1" present is saved as "Report_2".
        String themeType = themePO.getThemeType();
        List<ThemeVO> themeVOs = getThemeDao().listThemesLikeName(toUserId, themeGroupId, themeName,themeType);
        Set<String> themeNameSet = new HashSet<String>(themeVOs.size());
        for (ThemeVO themeVO : themeVOs) {
            themeNameSet.add(themeVO.getThemeName());
        }
        String themeNameNew = getNewName(themeName, themeName, 0, themeNameSet);
        getHandOverDao().updateThemeUserId(handOverVO.getSourceId(), themeGroupId, themeNameNew, toUserId);

        if (SourceTypeEnum.SUBJECT.getSourceType().equals(handOverVO.getSourceType())) {
            // Subject file resources follow the theme, quota is checked with zero extra bytes, and
            // then the extraction schedule is rebuilt. The rebuild may add files to
            // dataModelingQSGarbage.
            getHandOverDao().updateSubjectFileResourceUserId(handOverVO.getSourceId(), toUserId);
            try {
                boolean isEnough = getResourceInfoDomain().getFileResourceDomain().isEnoughFileSize(0L, toUserId);
                if (!isEnough) {
                    throw new HandOverQingFileStorageLimitException();
                }
            } catch (ResourceManagementException e) {
                throw new HandOverException(e);
            }
            updateSubjectSchedule(handOverVO, toUserId, themeNameNew, dataModelingQSGarbage);
        } else if (SourceTypeEnum.DSB.getSourceType().equals(handOverVO.getSourceType())) {
            try {
                // A dashboard that cannot be loaded as a model gets no reference changes. Parse
                // failures become HandOverException, and license failures become
                // HandOverEncryptedLicenseException.
                DashboardModel dashboardModel = getDashboardDesignDomain().loadModel(handOverVO.getSourceId());
                if (dashboardModel != null) {
                    List<ReferenceMap> referenceMaps = dashboardModel.pickReferences();
                    int c = referenceMaps.size();
                    for (int i = 0; i < c; i++) {
                        ReferenceMap referenceMap = referenceMaps.get(i);
                        String refType = referenceMap.getRefType();
                        RefTypeEnum refTypeEnum =  RefTypeEnum.valueOf(refType);
                        if (RefTypeEnum.picture == refTypeEnum) {
                            String refToId = referenceMap.getRefToId();
                            if (StringUtils.isNotBlank(refToId)) {
                                PathModel pathModel = getImageLibraryDao().getPathModel(refToId);
                                if (pathModel != null) {
                                    String categoryName = pathModel.getGroupName();
                                    String imageName = pathModel.getName();
                                    String nameSpace = pathModel.getNameSpace();
                                    // Images in the common, gallery_common and system namespaces
                                    // count as public and are never moved. isGallery is true for
                                    // gallery_common and gallery_user; of these two, gallery_user
                                    // is the only private one.
                                    boolean isPublic = NameSpace.common.name().equals(nameSpace) || NameSpace.gallery_common.name().equals(nameSpace) || NameSpace.system.name().equals(nameSpace);
                                    boolean isGallery = NameSpace.gallery_common.name().equals(nameSpace) || NameSpace.gallery_user.name().equals(nameSpace);
                                    if (StringUtils.isNotBlank(imageName) && !isPublic) {
                                        ImageModel imageModelToHandOver = getImageLibraryDao().getImageModelByImageFileName(refToId);
                                        String imageId = imageModelToHandOver.getId();
                                        try {
                                            // An image that no longer exists for the previous
                                            // creator is skipped with continue, so that reference
                                            // keeps pointing at it.
                                            getImageLibraryDao().checkImageExist(imageId, false, sourceCreatorId);//已删除图片不处理
                                        } catch (ImageNotFoundException e) {
                                            continue;
                                        }
                                        //更新图片管理目录已经存在与否
                                        List<String> newCreatedCategoryIds = new ArrayList<String>(4);
                                        // The image's category path is rebuilt segment by segment
                                        // under the new owner, each level using the previous
                                        // level's id as its parent. For example, "A/B" saves A
                                        // with no parent and then B under A. Only categories
                                        // actually created are tracked for cleanup.
                                        String categoryId = null;
                                        List<String> categoryNames = Arrays.asList(StringUtils.split(categoryName, '/'));
                                        for(int index = 0 , length = categoryNames.size(); index < length; index++){
                                            ImageCategory imageCategory = new ImageCategory(null, categoryNames.get(index), false);
                                            imageCategory.setParentId(categoryId);
                                            imageCategory.setGallery(isGallery);
                                            try {
                                                categoryId = getImageLibraryDao().saveOrUpdateCategory(toUserId, imageCategory);
                                                newCreatedCategoryIds.add(categoryId);
                                            } catch (CategoryDuplicateNameException e) {
                                                // An existing category of that name under the same
                                                // parent is reused. If the lookup also finds
                                                // nothing, categoryId keeps the previous level's id.
                                                imageCategory = getImageLibraryDao()
                                                        .getCategoryByNameAndParentId(
                                                                imageCategory.getCategoryTypeEnum(),
                                                                categoryNames.get(index), toUserId, categoryId);
                                                if (imageCategory != null) {
                                                    categoryId = imageCategory.getId();
                                                }
                                            }
                                        }

                                        // An image already present in the target category by id
                                        // means an earlier reference in this loop moved it, so
                                        // nothing more happens. The other images' names are
                                        // collected to detect name clashes.
                                        List<ImageModel> imageModels = getImageLibraryDao().getAllImageByCategoryId(categoryId);
                                        Set<String> imageNameSet = new HashSet<String>(imageModels.size());
                                        boolean handedOver = false;
                                        for (ImageModel imageModel : imageModels) {
                                            if (imageId.equals(imageModel.getId())) {
                                                handedOver = true; //已经交接了
                                                break;
                                            }
                                            imageNameSet.add(imageModel.getImageName());
                                        }
                                        if(!handedOver) {
                                            // In a gallery, an image with the same name counts as
                                            // the same image. The newly created categories are
                                            // deleted again, and the dashboard reference is
                                            // pointed at the new owner's copy through its file
                                            // name.
                                            if (isGallery && imageNameSet.contains(imageName)){ //画廊以同名为等同，需要更新dsb的引用id
                                                getImageLibraryDao().deleteCategories(newCreatedCategoryIds);
                                                ImageModel imageModelFromSameImageName = getImageLibraryDao().getImageByCategoryIdAndName(imageName, categoryId);
                                                if (imageModelFromSameImageName != null) {
                                                    referenceMap.put("dsbId", handOverVO.getSourceId());

                                                    // 更新到imageId
                                                    referenceMap.setRefToId(imageModelFromSameImageName.getImageFileName());
                                                    getDashboardDao().updateRef(referenceMap);
                                                }
                                                continue;
                                            } else { //更新图片用户
                                                // Otherwise the image is renamed on a clash by
                                                // inserting a counter before the extension, moved
                                                // with its file resource, and quota is checked. For
                                                // a gallery image, the old owner's category is
                                                // removed once it has no images left.
                                                String newImageName = getNewImageName(imageName, imageName, 0, imageNameSet);
                                                getHandOverDao().updateImageUserId(refToId, categoryId,  newImageName, toUserId);

                                                if (isGallery) {
                                                    getImageLibraryDao().deleteNoImageGalleryCategory(imageModelToHandOver.getCategoryId());
                                                }
                                                getHandOverDao().updateFileResourceUserId(imageModelToHandOver.getId(), ResourceFromType.IMAGELIBRARY, toUserId);
                                                try {
                                                    boolean isEnough = getResourceInfoDomain().getFileResourceDomain().isEnoughFileSize(0L, toUserId);
                                                    if (!isEnough) {
                                                        throw new HandOverQingFileStorageLimitException();
                                                    }
                                                } catch (ResourceManagementException e) {
                                                    throw new HandOverException(e);
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        } else if (RefTypeEnum.qingreport == refTypeEnum) {
                            // Dashboard qingreport references use the same id-or-path rules, but
                            // the stored row is reloaded by dashboard id and reference uid, and
                            // that row is updated instead of the map taken from the model.
                            String refToId = referenceMap.getRefToId();
                            String fullPath = referenceMap.getRefToFullPath();
                            IRefHandler refHandler = getRefHandler(RefTypeEnum.valueOf(refType));
                            ISwitchPathAndIdHandler switchPathAndIdHandler = refHandler.getSwitchPathAndIdHandler();
                            if (StringUtils.isBlank(fullPath)) {//上移交人去查，转路径
                                fullPath = switchPathAndIdHandler.switchRefIdToPath(referenceMap
                                        .getRefToId(), sourceCreatorId);
                                if (StringUtils.isNotBlank(fullPath)) {
                                    ReferenceMap refInfo = getDashboardDao().loadRef(handOverVO.getSourceId(),
                                            referenceMap.getUid());
                                    refInfo.setRefToId(HAS_DELETED);
                                    refInfo.setRefToFullPath(fullPath);
                                    getDashboardDao().updateRef(refInfo);
                                }
                            } else if (StringUtils.isBlank(refToId)) {//被移交人能找到，路径转id
                                refToId = switchPathAndIdHandler.switchRefPathToId(fullPath, toUserId);
                                if (StringUtils.isNotBlank(refToId)) {
                                    ReferenceMap refInfo = getDashboardDao().loadRef(handOverVO.getSourceId(),
                                            referenceMap.getUid());
                                    refInfo.setRefToId(refToId);
                                    refInfo.setRefToFullPath(null);
                                    getDashboardDao().updateRef(refInfo);
                                }
                            }
                        }

                    }
                }
            } catch (PersistentModelParseException e) {
                throw new HandOverException(e);
            } catch (EncryptedLicenseCheckException e) {
                throw new HandOverEncryptedLicenseException(e.getMessage(), e.getErrorCode());
            }
        }

        // The source record keeps both the old and new theme names and the target group. The
        // item's name is changed to the new name, so the handover message shows what the receiver
        // will see.
        HandOverSource handOverSource = new HandOverSource();
        handOverSource.setOperationId(handOverOpeationId);
        handOverSource.setSourceId(handOverVO.getSourceId());
        handOverSource.setSourceNewName(themeNameNew);
        handOverSource.setSourceOldName(themeName);
        handOverSource.setSourcePathId(themeGroupId);
        handOverSource.setSourcePathName(themeGroupName);
        handOverVO.setSourceName(themeNameNew);
        handOverSource.setSourceType(StringUtils.isEmpty(handOverVO.getSourceType()) ? " " : handOverVO.getSourceType());
        String hoSourceId = getHandOverDao().insertHandOverSource(handOverSource);
        return hoSourceId;

    }

    /**
     * Appends an increasing counter to the original name, not to the last candidate, until the
     * name is free. For example, "X" with {"X","X_1"} returns "X_2". A name that is not taken is
     * returned unchanged.
     */
    private String getNewName(String oldName, String newName, int i, Set<String> haveNameSet) {
        if (haveNameSet.contains(newName)) {
            i++;
            newName = oldName + "_" + i;
            return getNewName(oldName, newName, i, haveNameSet);
        }
        return newName;
    }
    /**
     * Splits the original name at its last dot and puts the counter before the extension. For
     * example, "a.png" with {"a.png","a_1.png"} returns "a_2.png".
     */
    private String getNewImageName(String oldName, String newName, int i, Set<String> haveNameSet) {
        if (haveNameSet.contains(newName)) {
            int idx = oldName.lastIndexOf('.');
            String imageSubName = oldName.substring(0, idx);
            String imageSuffixName = oldName.substring(idx);
            i++;
            newName = imageSubName + "_" + i + imageSuffixName;
            return getNewImageName(oldName, newName, i, haveNameSet);
        }

        return newName;
    }

    /**
     * Same counting scheme as getNewName, but each candidate is checked with a database query for
     * the target type, path and user. For example, if "P" exists, the next call checks "P_1", and
     * the first free candidate is returned.
     */
    private String getPublishName(int publishTargetType, String publishName, String publishNewName, String path, String toUserId, int i) throws AbstractQingIntegratedException, SQLException {
        boolean isNameExist = getPublishInfoDao().isNameExist(publishTargetType, publishNewName, path, toUserId);
        if (!isNameExist) {
            return publishNewName;
        } else {
            i++;
            publishNewName = publishName + "_" + i;
            return getPublishName(publishTargetType, publishName, publishNewName, path, toUserId, i);
        }
    }

    /**
     * Admin-only. The first item's type decides the mode for the whole list, and an empty list
     * returns an empty result without querying.
     */
    public List<HandOverRecordVO> queryHandOverRecords(List<HandOverVO> handOverVOs) throws AbstractQingIntegratedException, SQLException, HandOverNoPermissionException {
        if (!IntegratedHelper.isCurrentUserInQingAdminRole()) {
            throw new HandOverNoPermissionException();
        }
        if (handOverVOs.isEmpty()) {
            return new ArrayList<HandOverRecordVO>();
        }
        HandOverVO firstHandOverVO = handOverVOs.get(0);
        if (SourceTypeEnum.SUBJECT.getSourceType().equals(firstHandOverVO.getSourceType())
                || SourceTypeEnum.DSB.getSourceType().equals(firstHandOverVO.getSourceType())) {
            // For subjects and dashboards only the first item's source id is used to look up
            // records.
            return getHandOverDao().queryHandOverRecordsBySourceId(firstHandOverVO.getSourceId());
        } else {
            // 按发布或推送汇总各交接源的记录
            List<HandOverRecordVO> handOverRecordVO = new ArrayList<HandOverRecordVO>();
            // Source ids are gathered into a set across all items' publish ids and types, so a
            // source shared by several items has its records added once.
            Set<String> hoSourceIds = new HashSet<String>();
            for (HandOverVO handOverVO : handOverVOs) {
                hoSourceIds.addAll(getHandOverDao().queryHOSourceId(handOverVO.getPubId(), handOverVO.getPubType()));
            }
            for (String hoSourceId : hoSourceIds) {
                handOverRecordVO.addAll(getHandOverDao().queryHandOverRecordsByHOSourceId(hoSourceId));
            }
            return handOverRecordVO;
        }
    }

    /**
     * Rebuilds a subject's extraction job for the new owner. It reads the model by the new owner's
     * id, so it must run after the theme's user id has been updated. Subjects without a schedule
     * or period keep no job changes.
     */
    public void updateSubjectSchedule(HandOverVO handOverVO, String toUserId, String themeNameNew, List<String> dataModelingQSGarbage)
            throws AbstractQingIntegratedException, SQLException, HandOverException {

        try {
            Box box = getSubjectDao().loadSubjectModelIncludePreset(toUserId, handOverVO.getSourceId());

            if (box != null) {
                Schedule schedule = box.getSchedule();
                if (schedule != null && schedule.getPeriod() != null) {
                    // 删除定时任务
                    deleteSchedule(handOverVO.getSourceId());

                    // 加定时好
                    Map<String, Object> params = new HashMap<String, Object>();
                    // The job is keyed by the theme id, matching the deleteSchedule call above, so
                    // the old job is replaced and not duplicated.
                    params.put("JobType", "extractThemeData");
                    params.put("themeId", handOverVO.getSourceId());
                    params.put("userId", toUserId);
                    params.put("name", themeNameNew);
                    params.put("pkId", handOverVO.getSourceId());
                    AbstractJobParam jobParams = scheduleEngine.createJobParam(params);
                    String scheduleName = scheduleEngine.getScheduleName();

                    List<String> extractUserIds = new ArrayList<String>(4);
                    extractUserIds.add(toUserId);
                    ExtractConfig extractConfig = box.getExtractConfig();
                    // Extraction runs for the new owner, plus the configured extract users when
                    // the subject management check on the model passes.
                    if (extractConfig != null && getSubjectManageDomain().checkUserRelated(box)) {
                        extractUserIds.addAll(extractConfig.getExtractUserIds());
                    }
                    scheduleEngine.saveJob(extractUserIds, qingContext.getTenantId(), scheduleName, schedule, jobParams);
                    // Schedule-related files found for the subject are added to
                    // dataModelingQSGarbage. handOver deletes them in its finally block, after the
                    // transaction ends.
                    getSubjectManageDomain().collectScheduleFileAndRecord(handOverVO.getSourceId(), dataModelingQSGarbage);
                }
            }
        } catch (ModelParseException e) {
            throw new HandOverException(e);
        } catch (ScheduleEngineException e) {
            throw new HandOverException(e);
        } catch (ScheduleModelParseException e) {
            throw new HandOverException(e);
        } catch (EncryptedLicenseCheckException e) {
            throw new HandOverEncryptedLicenseException(e.getMessage(), e.getErrorCode());
        }
    }

    /**
     * Moves a lapp publish's thumbnail refresh job to the new owner. It applies only when
     * thumbnail info exists with a schedule and period, and it uses the analysis id as the job
     * key. Model, schedule and lookup failures are wrapped in HandOverException.
     */
    public void updateLappPublishThumbnailSchedule(PublishPO publishPO, String toUserId) throws HandOverException, AbstractQingIntegratedException, SQLException {
        try {
            String publishId = publishPO.getId();
            ThumbnailInfo thumbnailInfo = getThumbnailDomain().loadThumbnailInfoByPublishId(publishId);
            if (thumbnailInfo != null) {
                Schedule schedule = thumbnailInfo.getSchedule();
                if (schedule != null && schedule.getPeriod() != null) {
                    String analysisId = thumbnailInfo.getAnalysisId();
                    String publishName = publishPO.getName();
                    // 设置定时器
                    // 删除定时任务
                    deleteSchedule(analysisId);

                    // 加定时好
                    Map<String, Object> params = new HashMap<String, Object>();
                    params.put("JobType", "updateLappThumbnail");
                    params.put("analysisId", analysisId);
                    params.put("userId", toUserId);
                    params.put("publishId", publishId);
                    params.put("publishName", publishName);
                    AbstractJobParam jobParams = scheduleEngine.createJobParam(params);

                    // Unlike the other rebuilt jobs, this one is saved with a null schedule name,
                    // and it passes the organization id from the context's system variables.
                    try {
                        scheduleEngine
                                .saveJob(toUserId, qingContext.getSystemVarStringValue(SystemVarType.ORG_ID),
                                        qingContext.getTenantId(), null, schedule, jobParams);
                    } catch (AbstractQingIntegratedException e) {
                        throw new HandOverException(e);
                    } catch (ScheduleEngineException e) {
                        throw new HandOverException(e);
                    } catch (ScheduleModelParseException e) {
                        throw new HandOverException(e);
                    }
                }
            }
        }catch (com.dornemex.bos.qing.core.exception.PersistentModelParseException e) {
            throw new HandOverException(e);
        } catch (PersistentModelTooModernException e) {
            throw new HandOverException(e);
        } catch (PublishScheduleModelException e) {
            throw new HandOverException(e);
        } catch (PublishNotFoundException e) {
            throw new HandOverException(e);
        }
    }
    /**
     * Rebuilds an email push job for the new owner, keyed by the config id. The job parameters
     * carry the runtime URL the caller supplied, which the push job is given to run with.
     */
    public void updateEmailPushSchedule(EmailConfig emailConfig, String publishedRuntimeUrl, String toUserId) throws HandOverException {

        Schedule schedule = emailConfig.getSchedule();
        if (emailConfig.getScheduleSwitch() && schedule != null && schedule.getPeriod() != null) {
            // 设置定时器
            // 删除定时任务
            deleteSchedule(emailConfig.getId());

            // 加定时好
            Map<String, Object> params = new HashMap<String, Object>();
            params.put("JobType", "emailPublishExecute");
            params.put("pkId", emailConfig.getId());
            params.put("sourceName", emailConfig.getNameRule().getName());
            params.put("sourceId", emailConfig.getId());
            params.put("publishedRuntimeUrl", publishedRuntimeUrl);

            AbstractJobParam jobParams = scheduleEngine.createJobParam(params);
            String scheduleName = scheduleEngine.getScheduleName();

            try {
                scheduleEngine
                        .saveJob(toUserId, qingContext.getSystemVarStringValue(SystemVarType.ORG_ID),
                                qingContext.getTenantId(), scheduleName, schedule, jobParams);
            } catch (AbstractQingIntegratedException e) {
                throw new HandOverException(e);
            } catch (ScheduleEngineException e) {
                throw new HandOverException(e);
            } catch (ScheduleModelParseException e) {
                throw new HandOverException(e);
            }
        }


    }

    /**
     * Rebuilds a lapp push job for the new owner, keyed by the config id. The caller's path prefix
     * is passed as a job parameter, and engine failures are wrapped in HandOverException.
     */
    public void updateLappPushSchedule(LappSchedulePushConfigModel pushConfigModel, String paramPathPrefix,
                                       String toUserId) throws HandOverException {
        Schedule schedule = pushConfigModel.getSchedule();
        if (pushConfigModel.isOpenSchedule() && schedule != null && schedule.getPeriod() != null) {
            // 设置定时器
            // 删除定时任务
            deleteSchedule(pushConfigModel.getId());

            // 加定时好
            Map<String, Object> params = new HashMap<String, Object>();
            params.put("JobType", "pushExecute");
            params.put("pkId", pushConfigModel.getId());
            params.put("sourceName", pushConfigModel.getName());
            params.put("sourceId", pushConfigModel.getId());
            params.put("paramPathPrefix", paramPathPrefix);
            AbstractJobParam jobParams = scheduleEngine.createJobParam(params);
            String scheduleName = scheduleEngine.getScheduleName();
            try {
                scheduleEngine.saveJob(toUserId, qingContext.getSystemVarStringValue(SystemVarType.ORG_ID),
                        qingContext.getTenantId(), scheduleName, schedule, jobParams);
            } catch (AbstractQingIntegratedException e) {
                throw new HandOverException(e);
            } catch (ScheduleEngineException e) {
                throw new HandOverException(e);
            } catch (ScheduleModelParseException e) {
                throw new HandOverException(e);
            }
        }
    }

    /**
     * Loads operations for the given message and read flag and attaches each operation's record
     * data. The related messages are then marked read for the current user. When nothing is found,
     * the empty list is returned before any message is updated.
     */
    public List<HandOverRecordOperationVO> loadUnReadHandOverOperationRecord(String messageId,String isread)
            throws AbstractQingIntegratedException, SQLException, HandOverException {
        List<HandOverRecordOperationVO> handOverRecordOperations = getHandOverDao().loadUnReadHandOverOperationRecord(messageId, isread);
        List<String> messageIdList = new ArrayList<String>(10);
        for (HandOverRecordOperationVO handOverRecordOperationVO : handOverRecordOperations) {
            handOverRecordOperationVO.setHandOverRecordDatas(getHandOverDao().loadHandOverRecordDataByOperationId(handOverRecordOperationVO.getOperationId()));
            messageIdList.add(handOverRecordOperationVO.getMessageId());
        }
        if(handOverRecordOperations.size() == 0){
            return handOverRecordOperations;
        }
        try {
            getMessageDomain().updateToHasReadByReceiverIdAndBizType(qingContext.getUserId(), messageIdList);
        } catch (MessageException e) {
            throw new HandOverException(e);
        }

        return handOverRecordOperations;
    }

    /**
     * Walks backwards so removals do not shift indexes still to be visited. It drops entries from
     * external report sources, and drops a theme-only entry whenever a later entry has the same
     * creator, type and id. In that case the publish or push entry stands in for the theme.
     */
    private void cleanList(List<HandOverVO> handOvers) {
        // 去掉外部报表来源的项，以及已被同一源对象的发布或推送项覆盖的主题项
        for (int i = handOvers.size() - 1; i >= 0; i--) {
            HandOverVO handOverVO = handOvers.get(i);
            if (PublishSourceEnum.extreport.toString().equals(handOverVO.getPubSourceType())) {
                handOvers.remove(i);
            } else if (isThemeHandOverVO(handOverVO)) {
                for (int j = i + 1; j < handOvers.size(); j++) {
                    HandOverVO handOverVO2 = handOvers.get(j);
                    if (isSameSource(handOverVO2, handOverVO)) {
                        handOvers.remove(i);
                        break;
                    }
                }
            }
        }
    }

    /**
     * An entry is theme-only when its publish id, target type, source type and path are all empty,
     * meaning it refers to the theme itself and not to a publish or push of it.
     */
    private boolean isThemeHandOverVO(HandOverVO handOverVO) {
        return StringUtils.isEmpty(handOverVO.getPubId()) && StringUtils.isEmpty(handOverVO.getPublishToType()) && StringUtils.isEmpty(handOverVO.getPubSourceType()) && StringUtils.isEmpty(handOverVO.getPubPath());
    }

    /**
     * Two entries are the same source when creator, source type and source id all match. The
     * fields are read from the second argument, so that entry must have these three values set.
     */
    private boolean isSameSource(HandOverVO handOverVO1, HandOverVO handOverVO2) {
        return handOverVO2.getSourceCreatorId().equals(handOverVO1.getSourceCreatorId()) && handOverVO2.getSourceType().equals(handOverVO1.getSourceType()) && handOverVO2.getSourceId().equals(handOverVO1.getSourceId());
    }
}
