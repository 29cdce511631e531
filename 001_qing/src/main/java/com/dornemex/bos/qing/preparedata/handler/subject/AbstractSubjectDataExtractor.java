/*
 * Extracts the data of a business-theme box into data files and turns the result into a
 * ThemeDataSource placed in the session. Progress and the outcome are reported through a
 * multi-file callback. tryToGetDataSourceFromTemp can end a request early: it reuses newly
 * generated scheduled data or a shared data source visited moments ago, and returns false when
 * extraction is still needed. prepareData extracts every entity, copies persistent data files to
 * temp files and hands the source to the subclass's saveDataSourceToSession. For scheduled boxes
 * with model saving on, extracted files are persistent and are recorded, with the box XML, against
 * the user chosen by getScheduledUserId. Failures in prepareData are not thrown; they are
 * converted to subject-level exceptions and passed to finishAll.
 */
package com.dornemex.bos.qing.preparedata.handler.subject;

import com.dornemex.bos.qing.common.cache.AbstractDataSource;
import com.dornemex.bos.qing.common.cache.LinkageContext;
import com.dornemex.bos.qing.common.cache.ThemeDataSource;
import com.dornemex.bos.qing.common.context.QingContext;
import com.dornemex.bos.qing.common.exception.AbstractQingIntegratedException;
import com.dornemex.bos.qing.common.i18n.Messages;
import com.dornemex.bos.qing.common.lock.ILock;
import com.dornemex.bos.qing.common.lock.LockFactory;
import com.dornemex.bos.qing.common.lock.QingLockRequireException;
import com.dornemex.bos.qing.common.session.IGlobalQingSession;
import com.dornemex.bos.qing.common.session.QingSessionUtil;
import com.dornemex.bos.qing.common.trace.TraceSpan;
import com.dornemex.bos.qing.common.trace.TracerUtil;
import com.dornemex.bos.qing.common.xml.IXmlElement;
import com.dornemex.bos.qing.common.xml.XmlUtil;
import com.dornemex.bos.qing.data.exception.AbstractDBSourceException;
import com.dornemex.bos.qing.data.exception.AbstractSourceException;
import com.dornemex.bos.qing.data.exception.ModelParseException;
import com.dornemex.bos.qing.data.exception.SubjectDataModelingException;
import com.dornemex.bos.qing.data.exception.UnSupportDataSourceException;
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
import com.dornemex.bos.qing.data.model.designtime.AbstractSource;
import com.dornemex.bos.qing.data.model.designtime.Box;
import com.dornemex.bos.qing.data.model.designtime.ExtractConfig;
import com.dornemex.bos.qing.data.model.designtime.ExtractPolicy;
import com.dornemex.bos.qing.data.model.runtime.IMultiFilePrepareDataCallBack;
import com.dornemex.bos.qing.datasource.exception.AbstractDataSourceException;
import com.dornemex.bos.qing.datasource.exception.DataSourcePersistenceException;
import com.dornemex.bos.qing.datasource.exception.DataSourcePersistenceNoSpaceException;
import com.dornemex.bos.qing.datasource.exception.DataSourcePersistenceSizeLimitedException;
import com.dornemex.bos.qing.filesystem.manager.FileFactory;
import com.dornemex.bos.qing.filesystem.manager.api.IQingFile;
import com.dornemex.bos.qing.filesystem.manager.api.IQingFileVisitor;
import com.dornemex.bos.qing.filesystem.manager.api.IWriteCall;
import com.dornemex.bos.qing.filesystem.manager.model.QingFileResourceInfo;
import com.dornemex.bos.qing.filesystem.manager.model.QingPersistentFileType;
import com.dornemex.bos.qing.filesystem.manager.model.QingTempFileType;
import com.dornemex.bos.qing.filesystem.manager.model.ResourceFromType;
import com.dornemex.bos.qing.manage.model.ThemePO;
import com.dornemex.bos.qing.message.model.BizTypeEnum;
import com.dornemex.bos.qing.modeler.runtime.exception.NoQingModelerLicenseException;
import com.dornemex.bos.qing.preparedata.cache.ProgressModel;
import com.dornemex.bos.qing.preparedata.exception.DeviceNoSpacePrepareDataException;
import com.dornemex.bos.qing.preparedata.exception.FileSizeLimitPrepareDataException;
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
import com.dornemex.bos.qing.preparedata.exception.SubjectEntityNoPermissionException;
import com.dornemex.bos.qing.preparedata.exception.SubjectEntityNotSupportQingAnalysisException;
import com.dornemex.bos.qing.preparedata.exception.SubjectModelEntityDestroyedException;
import com.dornemex.bos.qing.preparedata.exception.SubjectModelEntityDestroyedOwnerException;
import com.dornemex.bos.qing.preparedata.exception.SubjectModelParseException;
import com.dornemex.bos.qing.preparedata.exception.SubjectPrepareDataException;
import com.dornemex.bos.qing.preparedata.exception.SubjectSuperQueryMissTableException;
import com.dornemex.bos.qing.preparedata.exception.SubjectSuperQueryNoSchemaAuthException;
import com.dornemex.bos.qing.preparedata.exception.SubjectSuperQueryNoSchemaPermException;
import com.dornemex.bos.qing.preparedata.exception.SubjectSuperQueryOwnerMissTableException;
import com.dornemex.bos.qing.preparedata.handler.AbstractMutilFileDataExtractor;
import com.dornemex.bos.qing.preparedata.model.MultiFileDataBO;
import com.dornemex.bos.qing.preparedata.task.AbstractMultiFileExtractTask;
import com.dornemex.bos.qing.preparedata.task.SubjectEntityExtractTask;
import com.dornemex.bos.qing.subject.domain.SubjectRuntimeDomain;
import com.dornemex.bos.qing.subject.model.SubjectBO;
import com.dornemex.bos.qing.subject.model.SubjectDataBO;
import com.dornemex.bos.qing.util.CloseUtil;
import com.dornemex.bos.qing.util.LogUtil;
import com.dornemex.bos.qing.util.StringUtils;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Subclasses supply extract() and saveDataSourceToSession; this class overrides the multi-file
 * base's per-entity hooks createExtractDataFile and getExtractTask and adds the session, schedule
 * and file-copy handling around them.
 */
public abstract class AbstractSubjectDataExtractor extends AbstractMutilFileDataExtractor {

    /**
     * Global session used by buildFromSubjectDataBO to map a persistent data file name to the name
     * of its temp copy, so one copy is shared rather than made per request.
     */
    protected IGlobalQingSession globalQingSession = QingSessionUtil.getGlobalQingSessionImpl();

    protected SubjectRuntimeDomain subjectDomain;
    protected ProgressModel progressModel;
    protected ThemePO themePO;
    /**
     * Box being extracted; loadScheduleBoxIfExist may replace it with the box saved alongside
     * scheduled data, and initDataSource and getExtractTask read whatever it holds at that moment.
     */
    protected Box box;
    /**
     * Original creator id; when null, initDataSource records ownerId instead.
     */
    protected String creatorId;

    /**
     * True when the scheduler triggered this run; unlike isSchedule, which only says the box has a
     * schedule with a period.
     */
    protected boolean startBySchedule;
    /**
     * Together with isSchedule, selects persistent instead of temp extract files and enables
     * saving the data BO.
     */
    protected boolean isSaveModel;

    /**
     * Receives start, entity totals, the metadata-changed flag and the final outcome; it is
     * dereferenced without null checks, so setCallBackFunction must run before prepareData or
     * tryToGetDataSourceFromTemp.
     */
    protected IMultiFileCallbackFunction callBackFunction;
    /**
     * Optional; when set it receives the built data source after it is saved and before finishAll
     * reports success.
     */
    private ICustomPrepareDataCallBack customPrepareDataCallBack;

    protected String tag;
    protected String shareTag;
    /**
     * Both keys derive from shareTag, so requests with the same theme, user, theme update time and
     * schema resolve to the same shared progress and data source entries.
     */
    protected String shareProgressCacheKey;
    protected String shareDatasourceCacheKey;
    protected String ownerId;
    protected String themeId;
    protected boolean isSchedule;
    protected String schemaId;

    /**
     * Every argument is kept as given, and the remaining fields are derived right away, so
     * progressModel, themePO and box must be non-null and the theme must have an update time.
     */
    public AbstractSubjectDataExtractor(QingContext qingContext, SubjectRuntimeDomain subjectDomain, ProgressModel progressModel, ThemePO themePO, Box box,
            boolean startBySchedule, boolean isSaveModel, String creatorId, String schemaId) {
        super(qingContext);
        this.subjectDomain = subjectDomain;
        this.progressModel = progressModel;
        this.themePO = themePO;
        this.box = box;
        this.startBySchedule = startBySchedule;
        this.isSaveModel = isSaveModel;
        this.creatorId = creatorId;
        this.schemaId=schemaId;
        this.tag = progressModel.getTag();
        this.ownerId = themePO.getUserID();
        this.themeId = themePO.getThemeID();
        // Must follow the themeId and schemaId assignments, since createShareTag reads both.
        this.shareTag = createShareTag();
        progressModel.setShareTag(this.shareTag);
        this.shareProgressCacheKey = ProgressModel.getCacheKey(this.shareTag);
        this.shareDatasourceCacheKey = ThemeDataSource.getCacheKey(this.shareTag);
        
        this.isSchedule = box.getSchedule() != null && box.getSchedule().getPeriod() != null;
    }

    /**
     * Concatenates theme id, current user id and theme update time in milliseconds with no
     * separator, e.g. theme T1, user U7, time 5000 gives T1U75000; a later theme update produces a
     * new tag, so an older shared data source is no longer found. A schema id, when present, is
     * folded in by createShareTagWithSchemaId.
     */
    private String createShareTag() {
        String shareTag = themeId + qingContext.getUserId() + themePO.getUpdateTime().getTime();
        if(this.schemaId!=null){
            shareTag = createShareTagWithSchemaId(shareTag,this.schemaId);
        }
        return shareTag;
    }
    
    /**
     * Returns the share tag only when a schema id was given, otherwise null.
     */
    public String getSharedTagWhenExistSchemaId(){
        
        if(this.schemaId!=null){
            return this.shareTag;
        }
        
        return null;
    }

    /**
     * Builds a fresh data source carrying identity, the current box, its linkage form infos and
     * the current root trace spans; data files, visit time and extract time are filled later by
     * buildFromSubjectDataBO.
     */
    private ThemeDataSource initDataSource() {// NOSONAR
        ThemeDataSource themeDataSource = new ThemeDataSource();
        themeDataSource.setOriginalCreatorId(null == this.creatorId ? this.ownerId : this.creatorId);
        themeDataSource.setTag(tag);
        themeDataSource.setThemeId(themeId);
        themeDataSource.setBox(this.box);

        LinkageContext linkageContext = this.subjectDomain.getLinkageContext(this.box);
        themeDataSource.addAllLinkageFormInfo(linkageContext.getLinkageFormInfos());
        themeDataSource.setExtractDataTraceSpans(TracerUtil.getRootTraceSpans());
        return themeDataSource;
    }

    public void setCallBackFunction(IMultiFileCallbackFunction callBackFunction) {
        this.callBackFunction = callBackFunction;
    }

    public void setCustomPrepareDataCallBack(ICustomPrepareDataCallBack customPrepareDataCallBack) {
        this.customPrepareDataCallBack = customPrepareDataCallBack;
    }

    /**
     * Returns a message describing the problem, or null when the check passes;
     * tryToGetDataSourceFromTemp treats any non-null result as an error.
     */
    protected String checkPermission(Box box) throws UnSupportDataSourceException {
        return subjectDomain.checkPermission(box);
    }

    protected String checkSupportQingAnalysis(Box box) throws UnSupportDataSourceException {
        return subjectDomain.checkSupportQingAnalysis(box);
    }

    /**
     * Anything this throws inside prepareData ends in finishAll through that method's catch
     * clauses.
     */
    public abstract void saveDataSourceToSession(ThemeDataSource themeDataSource) throws AbstractDataSourceException;

    public abstract void extract();

    /**
     * Runs the whole extraction and reports through finishAll: null on success, otherwise one
     * exception. Catch clauses are tried top to bottom, so the specific source exceptions are
     * matched before the broad AbstractDBSourceException, AbstractSourceException and Exception
     * clauses; each is wrapped in a subject-level exception, keeping the owner or schema name
     * where the source exception carries one.
     */
    protected void prepareData() {
        try {
            ThemeDataSource themeDataSource = initDataSource();
            // The progress total is the box's entity count, set before the callback starts.
            progressModel.setTotalEntity(box.getEntities().size());

            callBackFunction.start();

            // 取数
            SubjectDataBO subjectDataBO = (SubjectDataBO) prepareData(box, this.callBackFunction);

            // Data files are mapped to temp copies before saving, so the saved source already
            // lists them.
            buildFromSubjectDataBO(themeDataSource, subjectDataBO);
            saveDataSourceToSession(themeDataSource);

            if (this.customPrepareDataCallBack != null) {
                this.customPrepareDataCallBack.finishCustomTask(themeDataSource);
            }
            callBackFunction.finishAll(null);
        } catch (PrepareDataException e) {
            callBackFunction.finishAll(e);
        } catch (ModelParseException e) {
            callBackFunction.finishAll(new SubjectModelParseException(e));
        } catch (DataSourcePersistenceSizeLimitedException e) {
            callBackFunction.finishAll(new FileSizeLimitPrepareDataException(e));
        } catch (DataSourcePersistenceNoSpaceException e) {
            callBackFunction.finishAll(new DeviceNoSpacePrepareDataException(e));
        } catch (DBCenterNoPermissionException e) {
            callBackFunction.finishAll(new SubjectDBCenterNoPermissionException(e));
        } catch (DBCenterOwnerNoPermissionException e) {
            callBackFunction.finishAll(new SubjectDBCenterOwnerNoPermissionException(e, e.getOwnerName()));
        }catch(DppNoPermissionException e){
            callBackFunction.finishAll(new SubjectDppNoPermissionException(e));
        }catch(DppOwnerNoPermissionException e){
            callBackFunction.finishAll(new SubjectDppOwnerNoPermissionException(e, e.getOwnerName()));
        }catch (SuperQueryNoSchemaAuthException e) {
            callBackFunction.finishAll(new SubjectSuperQueryNoSchemaAuthException(e));
        }catch(SuperQueryExecuteException e){
            callBackFunction.finishAll(new SubjectSuperQueryNoSchemaPermException(e, e.getOwnerName()));
        }catch(SuperQueryTableNotFoundException e){
            callBackFunction.finishAll(new SubjectSuperQueryMissTableException(e, e.getSchemaName()));
        }catch (SuperQueryOwnerMissTableException e) {
            callBackFunction.finishAll(new SubjectSuperQueryOwnerMissTableException(e, e.getSchemaName()));
        }catch (SuperQueryNoPhysicalTableException e) {
            callBackFunction.finishAll(new SubjectModelEntityDestroyedOwnerException());
        }catch(DmoNoPermissionException e){
            callBackFunction.finishAll(new SubjectDmoNoPermissionException(e));
        }catch(DmoOwnerNoPermissionException e){
            callBackFunction.finishAll(new SubjectDmoOwnerNoPermissionException(e,e.getMessage()));
        }catch (DmoPermissionException e){
            callBackFunction.finishAll(new SubjectDmoPermissionException(e,e.getMessage()));
        }catch (EntityMySQLMoreThan61TableException e){
            callBackFunction.finishAll(new SubjectEntityMySQLMoreThan61TableException(e));
        } catch (AbstractDBSourceException e) {
            callBackFunction.finishAll(new SubjectDBDataSourceException(e));
        } catch (AbstractSourceException e) {
            callBackFunction.finishAll(new SubjectDataSourceException(e));
        } catch (NoQingModelerLicenseException e) {
        	callBackFunction.finishAll(new NoQingModelerLicenseException());
        } catch (Exception e) {// NOSONAR
            callBackFunction.finishAll(new SubjectPrepareDataException(e));
        }
    }

    /**
     * Creates the data BO stamped with the current time and theme id and rejects a box with no
     * entities. It then runs direct-model entities and extract entities inside a trace span,
     * passing dataFileAccesses and the BO to the extract step, and finally saves the BO for
     * scheduled runs. Each listed checked failure clears the files in dataFileAccesses and is
     * rethrown unchanged; the trace span is closed in every case.
     */
    @Override
    protected MultiFileDataBO prepareData(Box box, IMultiFilePrepareDataCallBack backFunction) throws SubjectModelEntityDestroyedOwnerException, SubjectModelEntityDestroyedException, SQLException, InterruptedException, AbstractQingIntegratedException, AbstractDataSourceException, SubjectDataModelingException, QingLockRequireException {// NOSONAR
        String userId = qingContext.getUserId();
        SubjectDataBO dataBO = new SubjectDataBO();
        dataBO.setCreateTime(new Date());
        dataBO.setThemeID(themeId);

        if (backFunction != null) {
            backFunction.setTotalEntity(box.getEntities().size());
        }

        // An empty entity list is reported as destroyed model entities: the theme owner gets the
        // owner-specific exception, any other user the general one.
        if (box.getEntities().isEmpty()) {
            if (ownerId.equals(userId)) {
                throw new SubjectModelEntityDestroyedOwnerException();
            } else {
                throw new SubjectModelEntityDestroyedException();
            }
        }

        List<IQingFile> dataFileAccesses = new ArrayList<IQingFile>();

        // Declared outside the try so finally can close it even when a later step fails.
        TraceSpan traceSpan = null;
        try {
            traceSpan = TracerUtil.create(Messages.getMLS(qingContext, "subjectExtractData", "业务主题取数", Messages.ProjectName.QING_THEME));
            traceSpan.addClassMethodAttribute(getClass().getName() + ".prepareData");

            doExecuteDirectModelEntity(box, backFunction);
            doExecuteExtractEntity(box, dataBO, dataFileAccesses, backFunction);

            // 定时抽取的有数据才生成，并且保存
            saveDataBoWhenSchedule(box, dataBO, dataFileAccesses);

        } catch (SQLException e) {
            // Files gathered so far are discarded before the same exception is rethrown, keeping
            // its declared type for the caller's catch clauses.
            FileFactory.clearFile(dataFileAccesses);
            throw e;
        } catch (InterruptedException e) {
            FileFactory.clearFile(dataFileAccesses);
            throw e;
        } catch (AbstractQingIntegratedException e) {
            FileFactory.clearFile(dataFileAccesses);
            throw e;
        } catch (DataSourcePersistenceException e) {
            FileFactory.clearFile(dataFileAccesses);
            throw e;
        } catch (SubjectDataModelingException e) {
            FileFactory.clearFile(dataFileAccesses);
            throw e;
        } catch (AbstractDataSourceException e) {
            FileFactory.clearFile(dataFileAccesses);
            throw e;
        } catch (QingLockRequireException e) {
            FileFactory.clearFile(dataFileAccesses);
            throw e;
        } finally {
            TracerUtil.close(traceSpan);
        }
        return dataBO;
    }

    /**
     * Persists only when model saving is on, the box is scheduled and getScheduledUserId returns a
     * user. The box XML is saved next to the data so loadScheduleBoxIfExist can later restore the
     * box the files came from; if that XML save fails, the data is still saved without a box file.
     * A manual run also messages the theme owner, with $param5 in the title replaced by the theme
     * name.
     */
    private void saveDataBoWhenSchedule(Box box, MultiFileDataBO dataBO, List<IQingFile> dataFileAccesses) throws AbstractQingIntegratedException, SQLException {// NOSONAR
        if (this.isSaveModel && this.isSchedule && getScheduledUserId() != null) {
            String boxModelFile = saveBoxModelFile(box);
            if (null != boxModelFile) {
                dataBO.setBoxModelFile(boxModelFile);
            }
            subjectDomain.saveSubjectDataBo(dataBO, dataFileAccesses, getScheduledUserId());
            if (!this.startBySchedule) {// 手动抽取，才需要发消息
                String sourceName = themePO.getThemeName();
                String messageTitle = Messages.getMLS(qingContext, "messageTitleQuartzSuccess", "“$param5”已生成一份调度数据文件", Messages.ProjectName.QING_THEME)
                        .replace("$param5", sourceName);
                subjectDomain.saveMessage(Collections.singletonList(themePO.getUserID()), messageTitle, themePO.getThemeID(), BizTypeEnum.THEME_SUCCESS);
            }
        }
    }

    @Override
    protected IQingFile createExtractDataFile(AbstractEntity entity) {// NOSONAR
        IQingFile dataFile;
        if (this.isSchedule && this.isSaveModel) {
            QingFileResourceInfo resourceInfo = new QingFileResourceInfo();
            resourceInfo.setDisplayName(entity.getAlias());
            resourceInfo.setFromId(themeId);
            resourceInfo.setUserId(ownerId);
            resourceInfo.setFromType(ResourceFromType.THEMESCHEDULE);
            dataFile = FileFactory.newPersistentFile(this.qingContext, resourceInfo, QingPersistentFileType.DATAMODELING_QS);
        } else {
            dataFile = FileFactory.newTempFile(QingTempFileType.TEMP_QS);
        }
        return dataFile;
    }

    @Override
    protected AbstractMultiFileExtractTask getExtractTask(AbstractEntity entity, IQingFile dataFile, IMultiFilePrepareDataCallBack backFunction) {
        // A new SubjectBO is built from the box field on each call, so every task sees the box as
        // it stands when its task is created.
        SubjectBO subjectBO = buildSubjectBO(box, themeId, ownerId);
        AbstractMultiFileExtractTask extractTask = new SubjectEntityExtractTask(qingContext, entity, subjectBO, dataFile, backFunction);
        return extractTask;
    }

    /**
     * Indexes sources and entities by name; if two share a name, the later one in the list
     * replaces the earlier in the map.
     */
    private SubjectBO buildSubjectBO(Box box, String themeId, String ownerId) {
        SubjectBO subjectBO = new SubjectBO();
        subjectBO.setBox(box);
        subjectBO.setThemeID(themeId);
        subjectBO.setOwnerId(ownerId);

        Map<String, AbstractSource> sourcesMap = new HashMap<String, AbstractSource>(box.getSources().size());
        for (AbstractSource source : box.getSources()) {
            sourcesMap.put(source.getName(), source);
        }
        subjectBO.setSourcesMap(sourcesMap);

        Map<String, AbstractEntity> entityNamesMap = buildEntityNameMap(box);
        subjectBO.setEntityNamesMap(entityNamesMap);

        return subjectBO;
    }

    private static Map<String, AbstractEntity> buildEntityNameMap(Box box) {
        Map<String, AbstractEntity> entityNamesMap = new HashMap<String, AbstractEntity>(box.getEntities().size());
        for (AbstractEntity entity : box.getEntities()) {
            entityNamesMap.put(entity.getName(), entity);
        }
        return entityNamesMap;
    }

    /**
     * The parameter is final because the anonymous writer reads it. Returns the new file's name,
     * or null after logging an IOException, which the caller treats as no box file.
     */
    private String saveBoxModelFile(final Box box) {
        IQingFile qingFile = FileFactory.newPersistentFile(this.qingContext, null, QingPersistentFileType.DATAMODELING_QS);
        try {
            qingFile.write(new IWriteCall() {

                @Override
                public void call(OutputStream outputStream) throws IOException {
                    XmlUtil.save(box.toXml(), outputStream);
                }
            }, true);
            return qingFile.getName();
        } catch (IOException e) {
            LogUtil.error(e.getMessage(), e);
            return null;
        }
    }

    /**
     * 返回null：不需要持久化<br/>
     * 非null：用该用户生成定时缓存文件
     */
    private String getScheduledUserId() {
        String userId = null;
        ExtractConfig extractConfig = box.getExtractConfig();
        // Cases: no extract config, or the current user is the owner, gives the owner. A non-owner
        // listed as an extract user gets their own id when checkUserRelated holds, else the owner.
        // An unlisted non-owner gets the owner only under the USE_THEME_CREATOR default policy,
        // else null. Example: owner A, user B listed, checkUserRelated false gives A.
        if (extractConfig != null && !this.qingContext.getUserId().equals(this.ownerId)) {
            if (extractConfig.findExtractUser(qingContext.getUserId()) != null) {
                userId = this.subjectDomain.checkUserRelated(box) ? qingContext.getUserId() : this.ownerId;
            } else if (ExtractPolicy.USE_THEME_CREATOR.getValue().equals(extractConfig.getDefaultPolicy())) {
                userId = this.ownerId;
            }
        } else {
            userId = this.ownerId;
        }
        return userId;
    }

    /**
     * Returns true when finishAll has already ended the request, with data or an error, and false
     * when a fresh extraction is needed. A manually opened scheduled theme first looks for new
     * scheduled data of the scheduled user. Otherwise, or if none exists, it falls back to the
     * shared data source in the session. IOException from copying data files is not caught here
     * and reaches the caller.
     */
    public boolean tryToGetDataSourceFromTemp() throws AbstractQingIntegratedException, SQLException, IOException, UnSupportDataSourceException {
        if (this.isSchedule && !this.startBySchedule) {
            String scheduledUserId = getScheduledUserId();
            SubjectDataBO subjectDataBO = scheduledUserId != null ? this.subjectDomain.findNewData(scheduledUserId, themeId) : null;
            if (subjectDataBO != null) { // 有新生成的缓存文件
                try {
                    String subMessage;
                    // Permission and analysis support are checked against the current box before
                    // the stored data is used; a non-null message ends the request with the
                    // matching exception.
                    if ((subMessage = this.checkPermission(box)) != null) {
                        this.callBackFunction.finishAll(new SubjectEntityNoPermissionException(subMessage));
                        return true;
                    }
                    if ((subMessage = this.checkSupportQingAnalysis(box)) != null) {
                        this.callBackFunction.finishAll(new SubjectEntityNotSupportQingAnalysisException(subMessage));
                        return true;
                    }

                    // The stored box, if loadable, replaces the box field before initDataSource,
                    // so the data source describes the box the files were extracted with.
                    loadScheduleBoxIfExist(subjectDataBO);
                    ThemeDataSource themeDataSource = initDataSource();
                    buildFromSubjectDataBO(themeDataSource, subjectDataBO);

                    // The metadata-changed flag compares the new source with whatever is cached
                    // under this request's tag.
                    AbstractDataSource oldDataSource = QingSessionUtil.getCache(AbstractDataSource.getCacheKey(this.tag), AbstractDataSource.class);
                    this.callBackFunction.setMetaChanged(themeDataSource.isMetaChanged(oldDataSource));

                    QingSessionUtil.setCache(themeDataSource);
                } catch (AbstractDataSourceException e) {
                    this.callBackFunction.finishAll(new PrepareDataException(e));
                    return true;
                }

                this.callBackFunction.finishAll(null);
                return true;
            }
        }

        ThemeDataSource datasourceCache = QingSessionUtil.getCache(shareDatasourceCacheKey, ThemeDataSource.class);// session中是否已有取数成功的datasource
        if (datasourceCache != null) {
            // 根据上次访问时间是否超过阈值（3秒）来判断：小于阈值则复用已有的datasource，否则重新取数
            long currentTimeMillis = System.currentTimeMillis();
            // Worked case: last visit at t and now t+2500 gives 2500, not over 3000, so the cached
            // source is reused; at t+3500 it is too old and false forces a fresh extraction.
            if (currentTimeMillis - datasourceCache.getLastVisitTime() > 3000) {// 3秒
                return false;
            } else {
                // Retagged so the shared source stands in for this request before it is cached
                // again.
                datasourceCache.setTag(tag);
            }

            try {
                AbstractDataSource oldDataSource = QingSessionUtil.getCache(AbstractDataSource.getCacheKey(this.tag), AbstractDataSource.class);
                this.callBackFunction.setMetaChanged(datasourceCache.isMetaChanged(oldDataSource));
            } catch (AbstractDataSourceException e) {
                this.callBackFunction.finishAll(new PrepareDataException(e));
                return true;
            }

            QingSessionUtil.setCache(datasourceCache);
            this.callBackFunction.finishAll(null);

            return true;
        }
        return false;
    }

    /**
     * Swaps in the box stored with scheduled data. The field is replaced before parsing so any
     * failure in opening or parsing can restore the previous box, and the stream is closed in
     * every case; with no box file name the current box is kept.
     */
    private void loadScheduleBoxIfExist(SubjectDataBO subjectDataBO) {
        String boxFile = subjectDataBO.getBoxModelFile();
        if (StringUtils.isEmpty(boxFile)) {
            return;
        }

        Box oldBox = this.box;
        InputStream inputStream = null;
        try {
            this.box = new Box();
            IQingFileVisitor qingFile = FileFactory.newFileVisitor(QingPersistentFileType.DATAMODELING_QS, boxFile);
            inputStream = qingFile.getInputStream();
            IXmlElement element = XmlUtil.loadRootElement(inputStream);
            this.box.fromXml(element, true);
        } catch (Exception e) {// NOSONAR
            LogUtil.error("loadScheduleBoxIfExist error", e);
            this.box = oldBox;
            return;
        } finally {
            CloseUtil.close(inputStream);
        }

    }

    /**
     * Gives the data source a temp file name for each entry. A file found in persistent storage is
     * copied once and shared: the global session maps the prefix Qing.TempQsFile. plus its name to
     * the copy's name. That entry is checked first without a lock, then again under a global lock
     * on the same key, so concurrent requests do not copy twice. Last visit time is set to now,
     * which opens the 3000 ms reuse window in tryToGetDataSourceFromTemp.
     */
    private void buildFromSubjectDataBO(ThemeDataSource themeDataSource, SubjectDataBO subjectDataBO) throws IOException {
        Map<String, String> dataFiles = subjectDataBO.getDataFile();

        //datasource中如果包含dataFile（持久化的），拷贝到临时目录中
        Map<String, String> newTempDataFiles = new HashMap<String, String>();
        for (Map.Entry<String, String> dataTableEntry : dataFiles.entrySet()) {
            String dataFileName = dataFiles.get(dataTableEntry.getKey());
            IQingFileVisitor dataFile = FileFactory.newFileVisitor(QingPersistentFileType.DATAMODELING_QS, dataFileName);
            if (dataFile.exists()) {
                String cachekey = "Qing.TempQsFile." + dataFileName;
                String tempDataFileName = globalQingSession.get(cachekey);
                IQingFileVisitor tmpDataFile = FileFactory.newFileVisitor(QingTempFileType.TEMP_QS, tempDataFileName);
                // A cached name counts only if its temp file still exists; a deleted copy is made
                // again.
                if (tempDataFileName == null || !tmpDataFile.exists()) {
                    ILock lock = LockFactory.createGlobalLock(cachekey);
                    try {
                        lock.lock();
                        // Read again under the lock, because another request may have made the
                        // copy while this one waited.
                        tempDataFileName = globalQingSession.get(cachekey);
                        tmpDataFile = FileFactory.newFileVisitor(QingTempFileType.TEMP_QS, tempDataFileName);
                        if (tempDataFileName == null || !tmpDataFile.exists()) {
                            IQingFile tempDataFile = FileFactory.newTempFile(QingTempFileType.TEMP_QS);
                            FileFactory.copy(dataFile, tempDataFile, true);
                            tempDataFileName = tempDataFile.getName();
                            globalQingSession.set(cachekey, tempDataFileName);
                        }
                    } catch (Exception e) {// NOSONAR
                        // A failed copy is logged and rethrown as an IOException.
                        LogUtil.error(e.getMessage(), e);
                        throw new IOException(e.getMessage(), e);
                    } finally {
                        lock.unlock();
                    }
                }
                newTempDataFiles.put(dataTableEntry.getKey(), tempDataFileName);
            } else {
                // Not in persistent storage: the name may already denote a temp file, which is
                // used as is; if neither exists the file is reported missing.
                dataFile = FileFactory.newFileVisitor(QingTempFileType.TEMP_QS, dataFileName);
                if (dataFile.exists()) {
                    newTempDataFiles.put(dataTableEntry.getKey(), dataFileName);
                } else {
                    throw new FileNotFoundException(dataFileName);
                }
            }
        }
        themeDataSource.setDataFiles(newTempDataFiles);
        themeDataSource.setLastVisitTime(System.currentTimeMillis());
        // Extract time is the data BO's creation time, not the time this source was built.
        themeDataSource.setExtractDataTime(subjectDataBO.getCreateTime().getTime());
    }

}
