/*
 * Declares the operations a workbench performs on one reference: creating it, saving or updating
 * it, and deleting it. It also covers filling its extension fields, loading, saving and resetting
 * its schema, and listing its data sources. Most methods take the workbench id together with the
 * reference map, whose uid keys the stored rows. RefHandlerCreator returns implementations of it,
 * built by RefHandlerFactory from AbstractRefHandler subclasses.
 */
package com.dornemex.bos.qing.workbench.reference;

import com.dornemex.bos.qing.common.exception.AbstractQingException;
import com.dornemex.bos.qing.core.model.analysis.ModelBook;
import com.dornemex.bos.qing.workbench.model.ReferenceMap;
import com.dornemex.bos.qing.workbench.model.StatisticsInfo;
import com.dornemex.bos.qing.workbench.model.VersionedModelBook;
import com.dornemex.bos.qing.workbench.model.gpt.WorkbenchDataSource;

import java.sql.SQLException;
import java.util.List;
import java.util.Map;

/**
 * 工作台引用处理
 *
 */
public interface IRefHandler {
    // 根据schema Id 创建第一个引用
    ReferenceMap createReferenceMapWithSchemaId(String schemaId) throws AbstractQingException, SQLException;

    /**
     * Returns statistics about the referenced business object; AbstractRefHandler returns null
     * unless a subclass overrides it.
     */
    StatisticsInfo getStatisticsInfo(ReferenceMap referenceMap) throws AbstractQingException;
    // 填充拓展字段，例如：名称，模型拓展等
    void fillRefExt(String workbenchId, ReferenceMap referenceMap) throws AbstractQingException, SQLException;

    // 获取某个引用的数据集信息，模型信息，主题模型等
    List<WorkbenchDataSource> getDataSource(String workbenchId, ReferenceMap referenceMap) throws SQLException, AbstractQingException;

    // 创建引用信息
    Map<String, Object> createReference(Map<String, String> params) throws AbstractQingException, SQLException;
    // 新增或更新引用信息
    void saveOrUpdateReference(String workbenchId, ReferenceMap refMap) throws AbstractQingException, SQLException;
    // 删除引用信息
    void deleteReference(String workbenchId, ReferenceMap refMap) throws AbstractQingException, SQLException;
    // 加载schema
    VersionedModelBook loadSchema(String workbenchId, ReferenceMap refMap) throws AbstractQingException, SQLException;
    // 保存schema
    void saveSchema(String workbenchId, ReferenceMap refMap, ModelBook modelBook) throws SQLException, AbstractQingException;
    // 重置schema
    void resetSchema(String workbenchId, ReferenceMap refMap) throws AbstractQingException, SQLException;
    // 保存GPT生成的schema信息
    void saveGPTGenerateSchema(String workbenchId, ReferenceMap refMap, ModelBook modelBook) throws SQLException, AbstractQingException;
}
