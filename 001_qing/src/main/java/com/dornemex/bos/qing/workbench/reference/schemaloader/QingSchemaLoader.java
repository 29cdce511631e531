/*
 * Loads the analysis model for a reference to a published object. loadSchema picks a schemaId:
 * card references use their own schemaId, and other types choose one from the schema list visible
 * to the current user. It then reads the schema content and its outside references through
 * SchemaManageDao. When the user has set no default schema, the list's default flags are taken
 * from the publisher's settings, or failing that from a role's settings. SchemaDomain and
 * SchemaManageDao are built on first use from the constructor's executor and transaction.
 */
package com.dornemex.bos.qing.workbench.reference.schemaloader;

import com.dornemex.bos.qing.common.context.QingContext;
import com.dornemex.bos.qing.common.dao.IDBExcuter;
import com.dornemex.bos.qing.common.dao.ITransactionManagement;
import com.dornemex.bos.qing.common.exception.AbstractQingException;
import com.dornemex.bos.qing.core.model.analysis.ModelBook;
import com.dornemex.bos.qing.core.model.analysis.common.OutsideReference;
import com.dornemex.bos.qing.publish.util.PublishUtil;
import com.dornemex.bos.qing.schema.dao.SchemaManageDao;
import com.dornemex.bos.qing.schema.domain.SchemaDomain;
import com.dornemex.bos.qing.schema.model.SchemaAttrVO;
import com.dornemex.bos.qing.schema.model.SchemaTypeEnum;
import com.dornemex.bos.qing.util.CollectionUtils;
import com.dornemex.bos.qing.util.IntegratedHelper;
import com.dornemex.bos.qing.workbench.exception.PublishTargetNotFoundException;
import com.dornemex.bos.qing.workbench.model.RefTypeEnum;
import com.dornemex.bos.qing.workbench.model.ReferenceMap;
import com.dornemex.bos.qing.workbench.utils.WorkbenchModelUtil;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/*
根据引用信息加载发布对象对应的模型。
*/
public class QingSchemaLoader {

    protected QingContext context;
    protected IDBExcuter dbExcuter;
    protected ITransactionManagement tx;

    /**
     * Both fields are created by their getters on first use, and the domain receives the shared tx
     * and dbExcuter.
     */
    private SchemaDomain schemaDomain;
    private SchemaManageDao schemaManageDao;

    public QingSchemaLoader(QingContext context, IDBExcuter dbExcuter, ITransactionManagement tx) {
        this.context = context;
        this.dbExcuter = dbExcuter;
        this.tx = tx;
    }

    private SchemaDomain getSchemaDomain() {
        if (schemaDomain == null) {
            schemaDomain = new SchemaDomain();
            schemaDomain.setTx(tx);
            schemaDomain.setDbExcuter(dbExcuter);
        }
        return schemaDomain;
    }

    public SchemaManageDao getSchemaManageDao() {
        if (schemaManageDao == null) {
            schemaManageDao = new SchemaManageDao(dbExcuter);
        }
        return schemaManageDao;
    }

    /* 加载模型——卡片直接使用引用中的schemaId，其他类型先找到一个可用的schemaId
     */
    public ModelBook loadSchema(ReferenceMap referenceMap) throws AbstractQingException, SQLException {
        String schemaId = referenceMap.getSchemaId();
        if (!referenceMap.getRefType().equals(RefTypeEnum.card.toPersistence())) {  // 非卡片
            // For non-card references, the stored schemaId is only a preference, and
            // getAvailableSchema may replace it.
            SchemaAttrVO vo = getAvailableSchema(referenceMap.getRefToId(), schemaId);
            schemaId = vo.getfId();
        }
        ModelBook modelBook = loadSchemaById(schemaId);

        // The map's schemaId is overwritten only when a model was found, so afterwards it names
        // the schema the model came from. When the result is null, the map keeps its earlier
        // value.
        if (modelBook != null) {
            referenceMap.setSchemaId(schemaId);
        }
        return modelBook;
    }

    /*
     *   找到一个可用的schema
     *   优先取与传入schemaId相同的，其次取默认模型，否则取第一个
     *   发布对象下没有可用模型时 抛异常
     * **/
    private SchemaAttrVO getAvailableSchema(String publishId, String schemaId) throws AbstractQingException, SQLException {
        // Example: for the list [A, B(default), C], schemaId C returns C and schemaId X returns B.
        // If no entry were flagged default, X would return A. A null schemaId matches no entry, so
        // it falls through to the default.
        List<SchemaAttrVO> schemaAttrVOS = loadLongerSchemaAttrs(publishId);
        if (CollectionUtils.isEmpty(schemaAttrVOS)) {
            throw new PublishTargetNotFoundException();
        }
        for (SchemaAttrVO vo : schemaAttrVOS) {
            if (vo.getfId().equals(schemaId)) {
                return vo;
            }
        }
        for (SchemaAttrVO vo : schemaAttrVOS) {
            if (vo.IsDefault()) {
                return vo;
            }
        }
        return schemaAttrVOS.get(0);
    }

    public List<SchemaAttrVO> loadLongerSchemaAttrs(String publishId) throws AbstractQingException, SQLException {
        // Only schemas of the longer type are listed.
        int source = SchemaTypeEnum.longer.getType();
        return loadSchemaAttrs(publishId, source);
    }

    /*
    轻分析默认模型加载流程
        个人默认-》发布者默认
    - 个人默认指当前用户选中的视图
    - 发布者默认指模型发布者设置的模型视图；
     */
    private List<SchemaAttrVO> loadSchemaAttrs(String bizTag, int source) throws AbstractQingException, SQLException {
        // Precedence runs from the user's own default, to the publisher's default (loaded under
        // the literal user "SystemUser"), to the first matching role's default. A publisher or
        // role default is copied onto the user's list by matching fId. Every return hands back the
        // user's list, so a default absent from that list flags nothing.
        String userId = this.context.getUserId();
        ArrayList<SchemaAttrVO> schemaAttrVOList = this.getSchemaDomain().loadSchemaAttrs(bizTag, userId, source);
        // 如果当前需要获取的是发布类型的模型, 需要处理一些不一样的逻辑
        if (PublishUtil.isPublish(bizTag)) {
            // 如果存在自定义默认模型, 就直接返回集合
            String isSetDefaultSchema = this.checkCustomSetDefaultSchema(schemaAttrVOList);
            if (isSetDefaultSchema != null) {
                return schemaAttrVOList;
            }
            ArrayList<SchemaAttrVO> publishSchemaAttr = this.getSchemaDomain().loadSchemaAttrs(bizTag, "SystemUser", source);
            // 判断发布者是否设置了默认模型
            String isPublishSetDefaultSchema = this.checkCustomSetDefaultSchema(publishSchemaAttr);
            if (isPublishSetDefaultSchema != null) {
                for (SchemaAttrVO schemaAttrVO : schemaAttrVOList) {
                    if (isPublishSetDefaultSchema.equals(schemaAttrVO.getfId())) {
                        schemaAttrVO.setIsDefault(true);
                    }
                }
                return schemaAttrVOList;
            }
            List<String> authorityRoles = this.getSchemaDomain().loadAuthorityRoles(bizTag);
            // 根据上个方法返回的角色 与 当前用户所拥有的角色取交集
            Set<String> userRoleIds = IntegratedHelper.getUserRoleIds(userId);
            // retainAll changes the list returned by loadAuthorityRoles so that only roles the
            // user holds remain. Only the first remaining role is consulted, so the outcome
            // depends on that list's order.
            authorityRoles.retainAll(userRoleIds);
            if (!authorityRoles.isEmpty()) {
                ArrayList<SchemaAttrVO> schemaAttrVOS = this.getSchemaDomain().loadSchemaAttrs(bizTag, authorityRoles.get(0), source);
                // 若存在视图默认
                String isHaveDefaultSchema = this.checkCustomSetDefaultSchema(schemaAttrVOS);
                if (isHaveDefaultSchema != null) {
                    for (SchemaAttrVO schemaAttrVO : schemaAttrVOList) {
                        if (isHaveDefaultSchema.equals(schemaAttrVO.getfId())) {
                            schemaAttrVO.setIsDefault(true);
                        }
                    }
                    return schemaAttrVOList;
                }
            }
            // 以上都不存在, 就直接返回模型集合
            return schemaAttrVOList;
        }
        // Tags that are not publish ids get the user's list without any default adjustment.
        return schemaAttrVOList;
    }

    /* 描述：返回集合中默认模型的schemaId，不存在时返回null
     */
    private String checkCustomSetDefaultSchema(ArrayList<SchemaAttrVO> schemaAttrVOList) {
        // The first flagged entry in list order is returned, so if several entries are flagged,
        // only the first one counts.
        if (!schemaAttrVOList.isEmpty()) {
            for (SchemaAttrVO schemaAttrVO : schemaAttrVOList) {
                if (schemaAttrVO.IsDefault()) {
                    return schemaAttrVO.getfId();
                }
            }
        }
        return null;
    }

    private ModelBook loadSchemaById(String schemaId) throws AbstractQingException, SQLException {
        byte[] schemaContent = getSchemaManageDao().loadSchemaContent(schemaId);
        // Empty content means there is no stored schema and yields null. loadSchema then leaves
        // the reference's schemaId unchanged.
        if (schemaContent.length == 0) {
            return null;
        }
        ModelBook modelBook = WorkbenchModelUtil.byteToSchemaModel(schemaContent);
        // Outside references are loaded separately from the schema content and reattached before
        // the model is returned.
        List<OutsideReference> outerRef = getSchemaManageDao().loadSchemaRef(schemaId);
        //确保ModelBook完整
        modelBook.fixReferences(outerRef);
        return modelBook;
    }
}
