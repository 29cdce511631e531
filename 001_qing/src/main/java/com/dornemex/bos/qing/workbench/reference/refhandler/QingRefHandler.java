/*
 * Resolves workbench references that point at published objects. It picks a schemaId for the
 * reference, loads that schema's model through QingSchemaLoader, and combines the publish record
 * with the model to build a workbench data source. The schemaId travels in the ReferenceMap.
 * writeExtFromRefMap stores it as XML extension content, and readExtToRefMap reads it back. Both
 * DAOs are created on first use over the shared dbExcuter.
 */
package com.dornemex.bos.qing.workbench.reference.refhandler;

import com.dornemex.bos.qing.common.context.QingContext;
import com.dornemex.bos.qing.common.dao.IDBExcuter;
import com.dornemex.bos.qing.common.dao.ITransactionManagement;
import com.dornemex.bos.qing.common.exception.AbstractQingException;
import com.dornemex.bos.qing.common.xml.XmlUtil;
import com.dornemex.bos.qing.core.model.analysis.ModelBook;
import com.dornemex.bos.qing.publish.dao.PublishInfoDao;
import com.dornemex.bos.qing.publish.model.PublishPO;
import com.dornemex.bos.qing.schema.dao.SchemaManageDao;
import com.dornemex.bos.qing.util.StringUtils;
import com.dornemex.bos.qing.workbench.exception.PublishTargetNotFoundException;
import com.dornemex.bos.qing.workbench.exception.ReferenceSchemaNotExist;
import com.dornemex.bos.qing.workbench.model.QingReferenceExt;
import com.dornemex.bos.qing.workbench.model.RefTypeEnum;
import com.dornemex.bos.qing.workbench.model.ReferenceMap;
import com.dornemex.bos.qing.workbench.model.StatisticsInfo;
import com.dornemex.bos.qing.workbench.model.VersionedModelBook;
import com.dornemex.bos.qing.workbench.model.gpt.WorkbenchDataSource;
import com.dornemex.bos.qing.workbench.reference.AbstractRefHandler;
import com.dornemex.bos.qing.workbench.reference.datasource.AbstractPublishDataSourceGenerator;
import com.dornemex.bos.qing.workbench.reference.datasource.PublishDataSourceFactory;
import com.dornemex.bos.qing.workbench.reference.schemaloader.QingSchemaLoader;
import com.dornemex.bos.qing.workbench.reference.statistics.QingDataSourceStatistical;
import com.dornemex.bos.qing.workbench.utils.WorkbenchModelUtil;

import java.sql.SQLException;
import java.util.Collections;
import java.util.List;

/*
适用于从【发布对象】加载模型的引用。
*/
public class QingRefHandler extends AbstractRefHandler {

    /**
     * This field and the one below stay null until their getters first run, so code should read
     * them through getPublishInfoDao and getSchemaManageDao.
     */
    private PublishInfoDao publishInfoDao;
    private SchemaManageDao schemaManageDao;

    public QingRefHandler(QingContext context, IDBExcuter dbExcuter, ITransactionManagement tx) {
        super(context, dbExcuter, tx);
    }

    public PublishInfoDao getPublishInfoDao() {
        if (publishInfoDao == null) {
            publishInfoDao = new PublishInfoDao(dbExcuter);
        }
        return publishInfoDao;
    }

    public SchemaManageDao getSchemaManageDao() {
        if (schemaManageDao == null) {
            schemaManageDao = new SchemaManageDao(dbExcuter);
        }
        return schemaManageDao;
    }

    @Override
    public List<WorkbenchDataSource> getDataSource(String workbenchId, ReferenceMap referenceMap) throws SQLException, AbstractQingException {
        VersionedModelBook versionedModelBook = loadSchema(workbenchId, referenceMap);
        // A null model means no schema could be loaded for the reference, and the result is an
        // empty list rather than an error.
        if (versionedModelBook == null) {
            return Collections.emptyList();
        }

        String publishId = referenceMap.getRefToId();
        PublishPO publishPO = getPublishInfoDao().getPublishInfoByInfoId(publishId);
        // A missing publish record is an error here, unlike the missing-schema case above, which
        // only yields an empty list.
        if (publishPO == null) {
            throw new PublishTargetNotFoundException();
        }

        // The generator is chosen by the publish source type. When the factory returns none for
        // that type, the base handler's getDataSource is used instead.
        AbstractPublishDataSourceGenerator generator = PublishDataSourceFactory.newPublishDataSourceGenerator(
                context,
                dbExcuter,
                tx,
                publishPO.getPublishSourceType());
        if (generator != null) {
            WorkbenchDataSource ds = generator.createPublishDataSource(
                    referenceMap.getUid(),
                    publishPO,
                    versionedModelBook.getModelBook()
            );
            if (ds == null) {
                return Collections.emptyList();
            }
            return Collections.singletonList(ds);
        }
        return super.getDataSource(workbenchId, referenceMap);
    }

    @Override
    public ReferenceMap createReferenceMapWithSchemaId(String refToId) throws AbstractQingException, SQLException {
        // refType is the handler's inherited reference type. It decides whether the schemaId is
        // taken from the publish record or from the user's default.
        String schemaId = getSchemaId(refToId, refType);
        // A reference with no resolvable schemaId is rejected here, so every map this method
        // returns carries a schemaId.
        if (StringUtils.isEmpty(schemaId)) {
            throw new ReferenceSchemaNotExist();
        }

        ReferenceMap map = buildReferenceMap(refToId, refType);
        map.setSchemaId(schemaId);
        return map;
    }

    /*
        卡片取发布对象上的schemaId；应用菜单、轻分析中心取当前用户的默认schemaId。
    */
    private String getSchemaId(String publishId, RefTypeEnum bizType) throws AbstractQingException, SQLException {
        // The result is null when the publish record is missing, and also for any ref type other
        // than the three checked below, because schemaId starts as null. bizType can equal at most
        // one constant, so at most one of the two branches runs.
        PublishPO publishPO = getPublishInfoDao().getPublishInfoByInfoId(publishId);
        if (publishPO == null) {
            return null;
        }

        String schemaId = null;
        if (RefTypeEnum.card == bizType) {
            schemaId = publishPO.getSchemaId();
        }
        if (RefTypeEnum.appmenu_qing == bizType || RefTypeEnum.qingcenter_qing == bizType) {
            schemaId = getSchemaManageDao().getDefaultUserSchemaId(
                    publishId,
                    context.getUserId(),
                    0
            );
        }
        return schemaId;
    }

    @Override
    protected void readExtToRefMap(ReferenceMap referenceMap, byte[] content) throws AbstractQingException {
        // Missing or empty extension content leaves the map's schemaId as it was.
        if (content == null || content.length == 0) {
            return;
        }

        QingReferenceExt ext = WorkbenchModelUtil.byteToReferenceExt(content);
        referenceMap.setSchemaId(ext.getSchemaId());
    }

    @Override
    protected byte[] writeExtFromRefMap(ReferenceMap referenceMap) throws AbstractQingException {
        String schemaId = referenceMap.getSchemaId();
        // With no schemaId, null is returned and no extension content is written. readExtToRefMap
        // treats null content the same way, so saving and reading back stay consistent.
        if (StringUtils.isEmpty(schemaId)) {
            return null;
        }

        QingReferenceExt ext = new QingReferenceExt();
        ext.setSchemaId(schemaId);
        return XmlUtil.toByteArray(ext.toXml());
    }

    @Override
    protected ModelBook loadSchemaFromBizSystem(ReferenceMap referenceMap) throws AbstractQingException, SQLException {
        // 这里赋值之后，加载模型时，会优先取该schemaId对应的模型
        QingSchemaLoader loader = new QingSchemaLoader(context, dbExcuter, tx);
        // The schemaId is filled in only when the map has none. A schemaId already read from
        // extension content or set by createReferenceMapWithSchemaId therefore wins, and the
        // loader may still replace it with the one it actually used.
        if (referenceMap.getSchemaId() == null) {
            String schemaId = getSchemaId(referenceMap.getRefToId(), refType);
            referenceMap.setSchemaId(schemaId);
        }
        return loader.loadSchema(referenceMap);
    }

    @Override
    public StatisticsInfo getStatisticsInfo(ReferenceMap referenceMap) throws AbstractQingException {
        // Statistics are computed by a new QingDataSourceStatistical that shares this handler's
        // context, executor and transaction.
        QingDataSourceStatistical statistical = new QingDataSourceStatistical(context, dbExcuter, tx);
        return statistical.getStatisticsInfo(referenceMap);
    }
}
