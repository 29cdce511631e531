/*
 * Base handler for one workbench reference: it creates reference records, saves and deletes them
 * together with their outside references, and loads the reference's schema from one of three
 * sources. A schema is stored per reference in two versions, 0 for the GPT-generated one and 1 for
 * the user-modified one. loadSchema prefers version 1, then version 0, then a schema built live by
 * the subclass from the business system, tagged -1. Outside references of each version are stored
 * as reference rows under a key derived by generateRefKey. Subclasses supply the business-system
 * schema, data sources, statistics and extension bytes through the protected hooks.
 */
package com.dornemex.bos.qing.workbench.reference;

import com.dornemex.bos.qing.common.context.QingContext;
import com.dornemex.bos.qing.common.dao.IDBExcuter;
import com.dornemex.bos.qing.common.dao.ITransactionManagement;
import com.dornemex.bos.qing.common.exception.AbstractQingException;
import com.dornemex.bos.qing.common.exception.AbstractQingIntegratedException;
import com.dornemex.bos.qing.common.xml.XmlUtil;
import com.dornemex.bos.qing.core.model.analysis.ModelBook;
import com.dornemex.bos.qing.core.model.analysis.common.OutsideReference;
import com.dornemex.bos.qing.dashboard.exception.NotSelectMapException;
import com.dornemex.bos.qing.map.dao.MapManageDao;
import com.dornemex.bos.qing.map.model.MapVO;
import com.dornemex.bos.qing.publish.domain.CommonPublishDomain;
import com.dornemex.bos.qing.publish.model.PublishPO;
import com.dornemex.bos.qing.schema.dao.SchemaManageDao;
import com.dornemex.bos.qing.util.CollectionUtils;
import com.dornemex.bos.qing.workbench.dao.WorkbenchReferenceDao;
import com.dornemex.bos.qing.workbench.model.RefTypeEnum;
import com.dornemex.bos.qing.workbench.model.ReferenceMap;
import com.dornemex.bos.qing.workbench.model.StatisticsInfo;
import com.dornemex.bos.qing.workbench.model.VersionedModelBook;
import com.dornemex.bos.qing.workbench.model.gpt.SceneType;
import com.dornemex.bos.qing.workbench.model.gpt.WorkbenchCard;
import com.dornemex.bos.qing.workbench.model.gpt.WorkbenchDataSource;
import com.dornemex.bos.qing.workbench.reference.datasource.DataSourceBuilder;
import com.dornemex.bos.qing.workbench.utils.WorkbenchModelUtil;

import java.sql.SQLException;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * 合作伙伴扩展：继承该类，实现loadSchemaFromBizSystem方法和loadDataSourceFormBizSystem
 * 请注册自定义的handler到RefHandlerFactory中
 **/
public abstract class AbstractRefHandler implements IRefHandler {
    /**
     * context, dbExcuter and tx come from the constructor and are passed to every lazily built DAO
     * or domain object below.
     */
    protected QingContext context;
    protected ITransactionManagement tx;
    protected IDBExcuter dbExcuter;
    /**
     * Set after construction by setRefType. buildReferenceMap calls refType.name(), so it must be
     * set before createReference or createReferenceMapWithSchemaId runs.
     */
    protected RefTypeEnum refType;

    /**
     * Each helper below is built on first use by its getter and then reused for the life of this
     * handler.
     */
    private WorkbenchReferenceDao workbenchReferenceDao = null;
    private CommonPublishDomain commonPublishDomain = null;
    private SchemaManageDao schemaManageDao;
    private MapManageDao mapManageDao;
    /**
     * RefHandlerFactory looks up this exact public three-argument signature by reflection, so
     * every subclass needs a public constructor with these parameter types.
     */
    public AbstractRefHandler(QingContext context, IDBExcuter dbExcuter, ITransactionManagement tx) {
        this.context = context;
        this.dbExcuter = dbExcuter;
        this.tx = tx;
    }

    /**
     * // 子类cube扩展需要覆盖此方法，解析拓展字段
     * **/
    protected void readExtToRefMap(ReferenceMap referenceMap, byte[] content) throws AbstractQingException {}

    /**
     * // 子类cube扩展需要覆盖此方法，构建扩展字段
     * **/
    protected byte[] writeExtFromRefMap(ReferenceMap referenceMap) throws AbstractQingException {
        // Returning null or an empty array makes saveRefExtToDB store nothing.
        return null;
    }
    /**
     * // 子类扩展需要覆盖此方法，获取业务系统模型信息
     * **/
    protected ModelBook loadSchemaFromBizSystem(ReferenceMap referenceMap) throws AbstractQingException, SQLException {
        // A null result leaves createReference without a "model" entry and makes loadBIZSchema
        // return null.
        return null;
    }

    /**
     * // 子类扩展需要覆盖此方法，获取业务系统统计信息
     * **/
    @Override
    public StatisticsInfo getStatisticsInfo(ReferenceMap referenceMap) throws AbstractQingException {
        return null;
    }

    /**
     * // 子类扩展需要覆盖此方法，如果返回值中没有对应的模型信息，会采用loadSchemaFromBizSystem自动生成
     * **/
    protected List<WorkbenchDataSource> loadDataSourceFormBizSystem(ReferenceMap referenceMap) throws AbstractQingException, SQLException {
        // An empty list makes getDataSource build one data source from the loaded schema instead.
        return Collections.emptyList();
    }

    public void setRefType(RefTypeEnum refType) {
        this.refType = refType;
    }

    public WorkbenchReferenceDao getWorkbenchReferenceDao() {
        if (workbenchReferenceDao == null) {
            workbenchReferenceDao = new WorkbenchReferenceDao(dbExcuter);
        }
        return workbenchReferenceDao;
    }

    private CommonPublishDomain getCommonPublishDomain() {
        if (commonPublishDomain == null) {
            commonPublishDomain = new CommonPublishDomain(context, tx, dbExcuter);
        }
        return commonPublishDomain;
    }

    private SchemaManageDao getSchemaManageDao() {
        if (schemaManageDao == null) {
            schemaManageDao = new SchemaManageDao(dbExcuter);
        }
        return schemaManageDao;
    }

    protected MapManageDao getMapManageDao() {
        if (mapManageDao == null) {
            // This DAO is built without arguments, so the executor has to be injected through the
            // setter before first use.
            mapManageDao =  new MapManageDao();
            mapManageDao.setDbExcuter(dbExcuter);
        }
        return mapManageDao;
    }

    @Override
    public Map<String, Object> createReference(Map<String, String> params) throws AbstractQingException, SQLException {
        // The result holds the new reference under "ref" and, when the subclass yields one, the
        // business-system model under "model".
        Map<String, Object> result = new HashMap<>(8);
        String refToId = params.get("refToId");
        ReferenceMap ref = buildReferenceMap(refToId, refType);
        result.put("ref", ref);
        addRefContent(params, result, ref);
        return result;
    }

    @Override
    public void saveOrUpdateReference(String workbenchId, ReferenceMap refMap) throws AbstractQingException, SQLException {
        // Outer refs of both versions are read under the old key before deleteOuterRef clears
        // them. They are then written back under the key refMap holds after saveRefInfo, so
        // rewriting the reference keeps both versions' outside references.
        String oldRefKey = refMap.getRefKey();
        int gptVersion = 0, modifiedVersion = 1;
        List<OutsideReference> originalOuterRefList = getOuterRefByVersion(oldRefKey, gptVersion);
        List<OutsideReference> outerRefList = getOuterRefByVersion(oldRefKey, modifiedVersion);
        // delete old
        getWorkbenchReferenceDao().deleteWorkbenchReferenceMap(workbenchId, refMap.getUid());
        deleteOuterRef(oldRefKey);

        // save new
        getWorkbenchReferenceDao().saveRefInfo(workbenchId, refMap);
        saveRefExtToDB(workbenchId, refMap);
        // This is read again after saveRefInfo rather than reusing oldRefKey.
        String newRefKey = refMap.getRefKey();
        saveOuterRef(originalOuterRefList, newRefKey, gptVersion);
        saveOuterRef(outerRefList, newRefKey, modifiedVersion);
    }

    /**
     * Copies only the four identifying fields of an outside reference into a reference row for
     * saveOuterRef.
     */
    private ReferenceMap createOutsideReferenceMap(OutsideReference outsideRef) {
        ReferenceMap refMap = new ReferenceMap();
        refMap.setRefToFullPath(outsideRef.getRefToFullPath());
        refMap.setRefToId(outsideRef.getRefToId());
        refMap.setRefType(outsideRef.getRefType());
        refMap.setUid(outsideRef.getUid());
        return refMap;
    }

    @Override
    public void deleteReference(String workbenchId, ReferenceMap refMap) throws AbstractQingException, SQLException {
        // Removes the reference, its outside references of both versions, and any schema tagged
        // with its uid.
        getWorkbenchReferenceDao().deleteWorkbenchRef(workbenchId, refMap.getUid());
        deleteOuterRef(refMap.getRefKey());
        getSchemaManageDao().deleteSchemaByBizTag(refMap.getUid());
    }

    @Override
    public VersionedModelBook loadSchema(String workbenchId, ReferenceMap refMap) throws AbstractQingException, SQLException {
        // With no workbenchId the stored versions are skipped, and the schema always comes from
        // the business system.
        if (workbenchId != null) {
            // Order of preference is modified version 1, then GPT version 0, then the business
            // system (-1). For example, after resetSchema only version 0 or the business schema
            // can be returned.
            VersionedModelBook schema = loadModifiedSchema(workbenchId, refMap);
            if (schema != null) {
                return schema;
            }
            schema = loadGPTGenerateSchemaGPT(workbenchId, refMap);
            if (schema != null) {
                return schema;
            }
        }
        return loadBIZSchema(refMap);
    }

    @Override
    public void resetSchema(String workbenchId, ReferenceMap refMap) throws AbstractQingException, SQLException {
        int modifiedVersion = 1;
        // Only version 1 content and its outer refs are removed. Version 0 stays, so the next
        // loadSchema falls back to the GPT schema if one was saved.
        getWorkbenchReferenceDao().deleteWorkbenchRefContentByVersion(workbenchId, refMap.getUid(), modifiedVersion);
        deleteOuterRefByVersion(refMap.getRefKey(), modifiedVersion);
    }

    @Override
    public void fillRefExt(String workbenchId, ReferenceMap refMap) throws AbstractQingException, SQLException {
        // The subclass hook parses any stored extension bytes first. The name is then taken from
        // the publish record of refToId, or set to null if there is none.
        loadRefExtFormDB(workbenchId, refMap);
        String name = getReferenceName(refMap);
        refMap.setRefName(name);
    }

    protected ReferenceMap buildReferenceMap(String refToId, RefTypeEnum refType) {
        ReferenceMap refMap = new ReferenceMap();
        // Three independent random UUIDs are made: uid identifies the reference, fileKey is set as
        // its file key, and the third is stored in the map under "outerRefKey".
        String uid = UUID.randomUUID().toString();
        refMap.setUid(uid);
        refMap.setRefToId(refToId);
        refMap.setRefType(refType.name());
        String fileKey = UUID.randomUUID().toString();
        String outerRefKey = UUID.randomUUID().toString();
        refMap.setFileKey(fileKey);
        refMap.put("outerRefKey", outerRefKey);
        return refMap;
    }

    /**
     * A schemaId param, if given, is set on the reference before the subclass hook reads the
     * reference to build the model.
     */
    private void addRefContent(Map<String, String> params, Map<String, Object> result, ReferenceMap referenceMap) throws AbstractQingException, SQLException {
        String schemaId = params.get("schemaId");
        if (schemaId != null) {
            referenceMap.setSchemaId(schemaId);
        }
        ModelBook modelBook = loadSchemaFromBizSystem(referenceMap);
        if (modelBook == null) {
            return;
        }
        result.put("model", modelBook);
    }

    @Override
    public List<WorkbenchDataSource> getDataSource(String workbenchId, ReferenceMap referenceMap) throws SQLException, AbstractQingException {
        // The schema is loaded first so it can back-fill data sources and cards. workbenchId is
        // put into the map so the subclass hook can read it.
        VersionedModelBook versionedModelBook = loadSchema(workbenchId, referenceMap);
        referenceMap.put("workbenchId", workbenchId);
        List<WorkbenchDataSource> dsList = loadDataSourceFormBizSystem(referenceMap);
        // When the subclass returns nothing, one data source is built from the schema instead,
        // with id refToId, scene workbench and no source type.
        if (CollectionUtils.isEmpty(dsList) && versionedModelBook != null) {
            WorkbenchDataSource ds = DataSourceBuilder.buildDataSourceFromModelBook(versionedModelBook.getModelBook());
            if (ds != null) {
                ds.setId(referenceMap.getRefToId());
                ds.setSceneType(SceneType.workbench);
                ds.setSourceType(null);
                dsList = Collections.singletonList(ds);
            }
        }
        // 没有填充card，自动查询并填充
        if (CollectionUtils.isNotEmpty(dsList) && versionedModelBook != null) {
            // Only the first data source is checked. When it has no cards, one card built from the
            // schema is added to it.
            WorkbenchDataSource ds = dsList.get(0);
            if (CollectionUtils.isEmpty(ds.getCards())) {
                WorkbenchCard card = DataSourceBuilder.buildCardFromModelBook(versionedModelBook.getModelBook(), ds);
                ds.addCard(card);
            }
        }
        return dsList;
    }

    @Override
    public void saveSchema(String workbenchId, ReferenceMap refMap, ModelBook modelBook) throws SQLException, AbstractQingException {
        String oldRefKey = refMap.getRefKey();
        int gptVersion = 0, modifiedVersion = 1;
        // Only version 0 outer refs are kept across the delete. Version 1 refs are replaced by
        // those picked from the new model book, which is then stored as version 1 content.
        List<OutsideReference> originalOuterRefList = getOuterRefByVersion(oldRefKey, gptVersion);

        // delete old
        getWorkbenchReferenceDao().deleteWorkbenchReferenceMap(workbenchId, refMap.getUid());
        // Clears the old modified content before the new one is written; version 0 content is left
        // as is.
        getWorkbenchReferenceDao().deleteWorkbenchRefContentByVersion(workbenchId, refMap.getUid(), modifiedVersion);
        deleteOuterRef(oldRefKey);

        // save new
        getWorkbenchReferenceDao().saveRefInfo(workbenchId, refMap);
        saveRefExtToDB(workbenchId, refMap);
        String newRefKey = refMap.getRefKey();
        List<OutsideReference> outsideRefList = modelBook.pickReferences();
        // 更新当前版本的外部引用
        saveOuterRef(outsideRefList, newRefKey, modifiedVersion);
        // GPT生成版外部引用不受影响
        saveOuterRef(originalOuterRefList, newRefKey, gptVersion);

        // The schema XML is written last, after its outer refs are in place.
        saveSchemaToDB(workbenchId, refMap, modelBook, modifiedVersion);
    }

    @Override
    public void saveGPTGenerateSchema(String workbenchId, ReferenceMap refMap, ModelBook modelBook) throws SQLException, AbstractQingException {
        // deleteOuterRef clears the outer refs of both versions; those of version 1 are read
        // first and written back, as its stored content stays.
        int gptVersion = 0, modifiedVersion = 1;
        List<OutsideReference> outerRefList = getOuterRefByVersion(refMap.getRefKey(), modifiedVersion);

        // delete old
        getWorkbenchReferenceDao().deleteWorkbenchReferenceMap(workbenchId, refMap.getUid());
        // Only version 0 content is replaced. A stored version 1 keeps its content and so still
        // takes precedence in loadSchema.
        getWorkbenchReferenceDao().deleteWorkbenchRefContentByVersion(workbenchId, refMap.getUid(), gptVersion);
        deleteOuterRef(refMap.getRefKey());

        // save new
        getWorkbenchReferenceDao().saveRefInfo(workbenchId, refMap);
        saveRefExtToDB(workbenchId, refMap);
        List<OutsideReference> outsideRef = modelBook.pickReferences();
        // GPT生成版外部引用
        saveOuterRef(outsideRef, refMap.getRefKey(), gptVersion);
        saveOuterRef(outerRefList, refMap.getRefKey(), modifiedVersion);
        saveSchemaToDB(workbenchId, refMap, modelBook, gptVersion);
    }

    private void loadRefExtFormDB(String workbenchId, ReferenceMap refMap) throws AbstractQingException, SQLException {
        // Missing or empty bytes skip the subclass parser entirely.
        byte[] content = getWorkbenchReferenceDao().loadExtContent(workbenchId, refMap.getUid());
        if (content == null || content.length == 0) {
            return;
        }
        readExtToRefMap(refMap, content);
    }

    protected void saveRefExtToDB(String workbenchId, ReferenceMap refMap) throws AbstractQingException, SQLException {
        byte[] data = writeExtFromRefMap(refMap);
        if (data == null || data.length == 0) {
            return;
        }
        getWorkbenchReferenceDao().saveRefExtContent(workbenchId, refMap, data);
    }

    protected void saveSchemaToDB(String workbenchId, ReferenceMap refMap,
                               ModelBook modelBook, int version) throws AbstractQingIntegratedException, SQLException {
        // The model book is serialised to XML bytes and stored under the given version number, 0
        // or 1.
        byte[] bytes = XmlUtil.toByteArray(modelBook.toXml());
        workbenchReferenceDao.saveRefSchemaContent(workbenchId, refMap, version, bytes);
    }

    private VersionedModelBook loadVersionedSchema(String workbenchId, ReferenceMap refMap, int version) throws SQLException, AbstractQingException {
        ModelBook modelBook = loadSchemaFromDB(workbenchId, refMap, version);
        if (modelBook == null) {
            return null;
        }
        return new VersionedModelBook(modelBook, version);
    }

    private ModelBook loadSchemaFromDB(String workbenchId, ReferenceMap refMap, int version) throws AbstractQingException, SQLException {
        // Missing or empty content for that version yields null, which lets loadSchema move on to
        // the next source.
        byte[] content = getWorkbenchReferenceDao().loadSchemaContent(workbenchId, refMap.getUid(), version);
        if (content == null || content.length == 0) {
            return null;
        }
        ModelBook modelBook = WorkbenchModelUtil.byteToSchemaModel(content);
        // Outside references are looked up by the key of the stored reference row, not the
        // caller's refMap. The versioned key selects the version 0 or version 1 rows.
        ReferenceMap savedRefMap = getWorkbenchReferenceDao().getRefMap(workbenchId, refMap.getUid());
        // 外部引用
        if (savedRefMap != null && savedRefMap.getRefKey() != null) {
            String refKey = generateRefKey(savedRefMap.getRefKey(), version);
            List<OutsideReference> outerRefList = getWorkbenchReferenceDao().loadSchemaRef(refKey);
            // Names are refreshed from the current map records before the model book's references
            // are fixed up.
            fixOutSideRefName(outerRefList);
            modelBook.fixReferences(outerRefList);
        }
        return modelBook;
    }

    private VersionedModelBook loadBIZSchema(ReferenceMap refMap) throws AbstractQingException, SQLException {
        ModelBook modelBook = loadSchemaFromBizSystem(refMap);
        if (modelBook == null) {
            return null;
        }
        // References picked from the live model get the current map names and are written back
        // into it. The version -1 marks that no stored version was used.
        List<OutsideReference> outerRefList = modelBook.pickReferences();
        fixOutSideRefName(outerRefList);
        modelBook.fixReferences(outerRefList);
        return new VersionedModelBook(modelBook, -1);
    }

    private VersionedModelBook loadGPTGenerateSchemaGPT(String workbenchId, ReferenceMap refMap) throws AbstractQingException, SQLException {
        return loadVersionedSchema(workbenchId, refMap, 0);
    }

    private VersionedModelBook loadModifiedSchema(String workbenchId, ReferenceMap refMap) throws AbstractQingException, SQLException {
        return loadVersionedSchema(workbenchId, refMap, 1);
    }

    @Override
    public ReferenceMap createReferenceMapWithSchemaId(String refToId) throws AbstractQingException, SQLException {
        return buildReferenceMap(refToId, refType);
    }

    private void saveOuterRef(List<OutsideReference> outsideRefList, String refKey, int version) throws AbstractQingException, SQLException {
        // A null list or null key saves nothing, and an empty list saves nothing either.
        if (outsideRefList == null || refKey == null) {
            return;
        }
        for (OutsideReference outsideRef : outsideRefList) {
            // A reference without a uid aborts the loop with NotSelectMapException; entries
            // already looped over stay saved.
            if (outsideRef.getUid() == null) {
                throw new NotSelectMapException();
            }
            ReferenceMap newRefMap = createOutsideReferenceMap(outsideRef);
            // Each outside ref becomes a reference row, with the versioned ref key passed where
            // saveRefInfo takes the workbench id.
            getWorkbenchReferenceDao().saveRefInfo(generateRefKey(refKey, version), newRefMap);
        }
    }

    private void fixOutSideRefName(List<OutsideReference> outerRefList) throws AbstractQingIntegratedException, SQLException {
        // Looks up each map by the reference's refToId and copies the map's name onto the
        // reference.
        for (int i = 0; i < outerRefList.size(); i++) {
            OutsideReference outerRef = outerRefList.get(i);
            String mapId = outerRef.getRefToId();
            MapVO mapVO = getMapManageDao().loadMap(mapId);
            outerRef.setRefName(mapVO.getMapName());
        }
    }

    private void deleteOuterRef(String refKey) throws AbstractQingIntegratedException, SQLException {
        // Both version keys are removed; for example, refKey "k" clears the rows under "k0" and
        // "k".
        deleteOuterRefByVersion(refKey, 0);
        deleteOuterRefByVersion(refKey, 1);
    }

    private void deleteOuterRefByVersion(String refKey, int version) throws AbstractQingIntegratedException, SQLException {
        if (refKey == null) {
            return;
        }
        getWorkbenchReferenceDao().deleteOuterRef(generateRefKey(refKey, version));
    }

    private List<OutsideReference> getOuterRefByVersion(String refKey, int version) throws AbstractQingIntegratedException, SQLException {
        // A null key yields an empty list, which saveOuterRef then iterates as a no-op.
        if (refKey == null) {
            return Collections.emptyList();
        }
        return getWorkbenchReferenceDao().loadSchemaRef(generateRefKey(refKey, version));
    }

    // GPT生成版(版本0)的引用键追加版本号，修改版沿用原引用键
    private String generateRefKey(String refKey, int version) {
        // For example, refKey "abc" gives "abc0" for version 0 and stays "abc" for version 1 or
        // any other version.
        if (version == 0) {
            return refKey + version;
        }
        return refKey;
    }

    protected String getReferenceName(ReferenceMap referenceMap) throws AbstractQingException, SQLException {
        PublishPO po = getCommonPublishDomain().loadPublishInfo(referenceMap.getRefToId());
        if (po != null) {
            return po.getName();
        }
        return null;
    }

}
