/*
 * Gathers every row of the entity from the host before writing anything. A union entity's children
 * are queried one by one with the union's own property list; a plain entity is queried alone. The
 * rows then pass through the optional progress processor, which may stop taking them, and the rows
 * taken go to the context's data file in one write. The returned text, or null, tells the caller
 * whether rows were cut.
 */
package com.dornemex.bos.qing.data.service;

import com.dornemex.bos.qing.common.i18n.Messages;
import com.dornemex.bos.qing.data.domain.unionsource.EntityExtractContext;
import com.dornemex.bos.qing.data.exception.AbstractSourceException;
import com.dornemex.bos.qing.data.exception.UnSupportDataSourceException;
import com.dornemex.bos.qing.data.model.designtime.AbstractEntity;
import com.dornemex.bos.qing.data.model.designtime.AbstractSource;
import com.dornemex.bos.qing.data.model.designtime.DesigningDataType;
import com.dornemex.bos.qing.data.model.designtime.Entity;
import com.dornemex.bos.qing.data.model.designtime.Property;
import com.dornemex.bos.qing.data.model.designtime.UnionEntity;
import com.dornemex.bos.qing.data.model.designtime.source.BizSource;
import com.dornemex.bos.qing.data.model.runtime.ProgressProcessor;
import com.dornemex.bos.qing.datasource.exception.DataSourcePersistenceException;
import com.dornemex.bos.qing.datasource.meta.DSMetaEntity;
import com.dornemex.bos.qing.datasource.meta.DSMetaProperty;
import com.dornemex.bos.qing.datasource.meta.DataType;
import com.dornemex.bos.qing.datasource.spec.qs.QSDataWriter;
import com.dornemex.bos.qing.filesystem.manager.api.IWriteCall;
import com.dornemex.bos.qing.modeler.runtime.exception.NoQingModelerLicenseException;

import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Extracts an entity's rows from the host's business data into the entity's QS data file: a
 * plain entity's own rows, a union entity's children's rows one after another. Rows past the
 * data limit are left out with a warning.
 */
public class EntityDataService {

    private final AbstractEntity entity;

    EntityDataService(AbstractEntity entity) {
        this.entity = entity;
    }

    /**
     * Returns the warning to show, or null.
     */
    public String extractEntityData(EntityExtractContext context) throws AbstractSourceException,
            DataSourcePersistenceException, NoQingModelerLicenseException {
        // A union's rows follow its children's order.
        List<Entity> parts = entity instanceof UnionEntity ? ((UnionEntity) entity).getChildren()
                : Collections.singletonList((Entity) entity);
        final List<Object[]> rows = new ArrayList<Object[]>();
        for (Entity part : parts) {
            // Each part's source is looked up by the part's source key. A missing or non-business
            // source stops the whole extraction before any file is written.
            AbstractSource source = context.getSourcesMap().get(part.getSource());
            if (!(source instanceof BizSource)) {
                throw new UnSupportDataSourceException("Entity " + part.getEntityFullPath() + " is not of the host's business data.");
            }
            // The union's properties, not the child's, set the columns, so every child's rows have
            // the same width and order.
            rows.addAll(BizDataClient.queryRows(context.getOwnerId(), part.getEntityNumber(), entity.getProperties()));
        }
        // Without a callback there is no processor, so every row is taken and no warning is
        // returned.
        ProgressProcessor processor = context.getCallBackFunction() == null ? null
                : context.getCallBackFunction().startOneEntity();
        if (processor != null) {
            processor.setTotalRows(rows.size());
        }
        final List<Object[]> taken = new ArrayList<Object[]>(rows.size());
        for (Object[] row : rows) {
            // dealtOneRow is asked once per row before that row is kept, and the first false ends
            // taking. For example, with 8000 rows and a processor that refuses the 5001st, 5000
            // rows are kept.
            if (processor != null && !processor.dealtOneRow()) {
                break;
            }
            taken.add(row);
        }
        try {
            // The data file calls back with its output stream; the meta written comes from the
            // entity's properties.
            context.getDataFile().write(new IWriteCall() {
                public void call(OutputStream outputStream) throws IOException {
                    QSDataWriter writer = new QSDataWriter(outputStream, toMeta());
                    for (Object[] row : taken) {
                        writer.writeRow(row);
                    }
                    writer.flush();
                }
            }, true);
        } catch (IOException e) {
            // Any IOException that the write throws becomes DataSourcePersistenceException.
            throw new DataSourcePersistenceException(e);
        }
        if (taken.size() < rows.size()) {
            // Plain text replacement puts the entity name for %s and the count kept, e.g. 5000,
            // for %d.
            return Messages.getMLS(context.getQingContext(), "extractDataLimit", "“%s”只抽取了前%d行数据。",
                    Messages.ProjectName.QING_THEME).replace("%s", entity.getName()).replace("%d", String.valueOf(taken.size()));
        }
        return null;
    }

    private DSMetaEntity toMeta() {
        DSMetaEntity meta = new DSMetaEntity(entity.getName());
        for (Property property : entity.getProperties()) {
            meta.getProperties().add(new DSMetaProperty(property.getName(), toDataType(property.getDataType())));
        }
        return meta;
    }

    /**
     * Matches BizDataClient's value types: INT and NUMBER both map to NUMBER, DATE and DATETIME
     * stay apart, and every other type becomes STRING.
     */
    private static DataType toDataType(DesigningDataType dataType) {
        switch (dataType) {
        case INT:
        case NUMBER:
            return DataType.NUMBER;
        case DATE:
            return DataType.DATE;
        case DATETIME:
            return DataType.DATETIME;
        default:
            return DataType.STRING;
        }
    }
}
