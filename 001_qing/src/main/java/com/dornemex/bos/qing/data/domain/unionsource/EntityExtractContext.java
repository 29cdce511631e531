/*
 * A mutable holder that an extraction fills through setters and then reads. No field has a default
 * or is checked, so each getter returns null until its setter has run. Setters keep the references
 * they are given, so the lists and maps stay shared with whoever passed them in.
 */
package com.dornemex.bos.qing.data.domain.unionsource;

import com.dornemex.bos.qing.common.context.QingContext;
import com.dornemex.bos.qing.data.model.designtime.AbstractEntity;
import com.dornemex.bos.qing.data.model.designtime.AbstractSource;
import com.dornemex.bos.qing.data.model.designtime.BizUnionInnerEntityRelations;
import com.dornemex.bos.qing.data.model.designtime.Relation;
import com.dornemex.bos.qing.data.model.runtime.IMultiFilePrepareDataCallBack;
import com.dornemex.bos.qing.filesystem.manager.api.IQingFile;
import com.dornemex.bos.qing.manage.handler.convertQSHandler.domain.ConvertQSHandleDomain;

import java.util.List;
import java.util.Map;

/**
 * What the extraction of one entity needs: the file to write, the model's sources by name, its
 * joins, the context of the user, the owner of the model and the progress callback.
 */
public class EntityExtractContext {

    /**
     * The file the extracted rows go to. It is set per entity, so a context is not shared between
     * two entities' files without resetting it.
     */
    private IQingFile dataFile;
    /**
     * The model-level joins, held apart from bizUnionInnerEntityRelations.
     */
    private List<Relation> relations;
    private QingContext qingContext;
    private IMultiFilePrepareDataCallBack callBackFunction;
    private Map<String, AbstractSource> sourcesMap;
    /**
     * Held separately from qingContext, because the owner of the model need not be the user
     * running the extraction.
     */
    private String ownerId;
    private Map<String, AbstractEntity> entityNamesMap;
    private String themeId;
    private List<BizUnionInnerEntityRelations> bizUnionInnerEntityRelations;
    /**
     * Null marks a box extraction rather than a subject's, so readers must check it before use.
     */
    private ConvertQSHandleDomain subjectEntityExtractDataCallBack;

    public IQingFile getDataFile() {
        return dataFile;
    }

    public void setDataFile(IQingFile dataFile) {
        this.dataFile = dataFile;
    }

    public List<Relation> getRelations() {
        return relations;
    }

    public void setRelations(List<Relation> relations) {
        this.relations = relations;
    }

    public QingContext getQingContext() {
        return qingContext;
    }

    public void setQingContext(QingContext qingContext) {
        this.qingContext = qingContext;
    }

    /**
     * Null when nobody follows the progress.
     */
    public IMultiFilePrepareDataCallBack getCallBackFunction() {
        return callBackFunction;
    }

    public void setCallBackFunction(IMultiFilePrepareDataCallBack callBackFunction) {
        this.callBackFunction = callBackFunction;
    }

    public Map<String, AbstractSource> getSourcesMap() {
        // Returns the stored map itself, so an entry added by one reader is seen by every holder
        // of this context.
        return sourcesMap;
    }

    public void setSourcesMap(Map<String, AbstractSource> sourcesMap) {
        this.sourcesMap = sourcesMap;
    }

    public String getOwnerId() {
        return ownerId;
    }

    public void setOwnerId(String ownerId) {
        this.ownerId = ownerId;
    }

    public Map<String, AbstractEntity> getEntityNamesMap() {
        // Returns the stored map itself, so changes are shared in the same way as with
        // getSourcesMap.
        return entityNamesMap;
    }

    public void setEntityNamesMap(Map<String, AbstractEntity> entityNamesMap) {
        this.entityNamesMap = entityNamesMap;
    }

    public String getThemeId() {
        return themeId;
    }

    public void setThemeId(String themeId) {
        this.themeId = themeId;
    }

    public List<BizUnionInnerEntityRelations> getBizUnionInnerEntityRelations() {
        // Null until set; it is not derived from relations.
        return bizUnionInnerEntityRelations;
    }

    public void setBizUnionInnerEntityRelations(List<BizUnionInnerEntityRelations> bizUnionInnerEntityRelations) {
        this.bizUnionInnerEntityRelations = bizUnionInnerEntityRelations;
    }

    /**
     * The subject's handler of converted QS files; null for a box extraction.
     */
    public ConvertQSHandleDomain getSubjectEntityExtractDataCallBack() {
        return subjectEntityExtractDataCallBack;
    }

    public void setSubjectEntityExtractDataCallBack(ConvertQSHandleDomain subjectEntityExtractDataCallBack) {
        this.subjectEntityExtractDataCallBack = subjectEntityExtractDataCallBack;
    }
}
