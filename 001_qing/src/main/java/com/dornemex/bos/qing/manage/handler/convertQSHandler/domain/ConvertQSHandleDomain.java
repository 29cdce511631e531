/*
 * Finds the uploaded files behind an entity's sources. It indexes the given sources by name and
 * expands a union entity into its children. It then maps each entity whose source is file-savable
 * to a file visitor on that source's file URL in DATAMODELING_DS storage.
 */
package com.dornemex.bos.qing.manage.handler.convertQSHandler.domain;

import com.dornemex.bos.qing.common.context.QingContext;
import com.dornemex.bos.qing.common.dao.IDBExcuter;
import com.dornemex.bos.qing.common.dao.ITransactionManagement;
import com.dornemex.bos.qing.data.model.designtime.AbstractEntity;
import com.dornemex.bos.qing.data.model.designtime.AbstractSource;
import com.dornemex.bos.qing.data.model.designtime.Entity;
import com.dornemex.bos.qing.data.model.designtime.UnionEntity;
import com.dornemex.bos.qing.data.model.designtime.source.IFileSavable;
import com.dornemex.bos.qing.data.model.vo.Sources;
import com.dornemex.bos.qing.filesystem.manager.FileFactory;
import com.dornemex.bos.qing.filesystem.manager.api.IQingFileVisitor;
import com.dornemex.bos.qing.filesystem.manager.model.QingPersistentFileType;

import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The QS data files that uploaded sources were converted into, kept in the file store under the
 * file's name.
 */
public class ConvertQSHandleDomain {

    private final IDBExcuter dbExcuter;
    private final ITransactionManagement tx;
    private final QingContext qingContext;

    public ConvertQSHandleDomain(IDBExcuter dbExcuter, ITransactionManagement tx, QingContext qingContext) {
        this.dbExcuter = dbExcuter;
        this.tx = tx;
        this.qingContext = qingContext;
    }

    /**
     * The converted file of each of the entity's entities (a union entity's children) whose
     * source is an uploaded file; the others are left out.
     */
    public Map<Entity, IQingFileVisitor> getQingFileVisitorMap(AbstractEntity abstractEntity, Sources sources) {
        // When sources share a name, only the last one put is kept. Null sources or a null list
        // leave the index empty, so the result is empty.
        Map<String, AbstractSource> sourcesByName = new HashMap<String, AbstractSource>();
        if (sources != null && sources.getSources() != null) {
            for (AbstractSource source : sources.getSources()) {
                sourcesByName.put(source.getName(), source);
            }
        }
        // Anything that is not a UnionEntity is cast to Entity, so the argument must be one of the
        // two.
        List<Entity> entities = abstractEntity instanceof UnionEntity ? ((UnionEntity) abstractEntity).getChildren()
                : Collections.singletonList((Entity) abstractEntity);
        // Insertion order keeps the entities in the result in the same order as the list.
        Map<Entity, IQingFileVisitor> visitors = new LinkedHashMap<Entity, IQingFileVisitor>();
        for (Entity entity : entities) {
            AbstractSource source = sourcesByName.get(entity.getSource());
            // An entity whose source is missing from the index or is not file-savable gets no
            // entry. For example, children A on file source s1 and B on a business source give
            // only A, mapped to s1's file.
            if (source instanceof IFileSavable) {
                visitors.put(entity, FileFactory.newFileVisitor(QingPersistentFileType.DATAMODELING_DS,
                        ((IFileSavable) source).getFileUrl()));
            }
        }
        return visitors;
    }
}
