/*
 * Builds field statistics for the data source behind a reference tag, for use in reference
 * handling. The public map-based entry point reads the tag and delegates to the string-based one,
 * turning its checked exceptions into ReferenceDataSourceException. The string-based method gets a
 * visitor from the data source creator for the tag and proceeds only if it is multi-source. It
 * then walks each entity's visible properties through that entity's QS sub-visitor, collecting a
 * few distinct values for string fields and a start/end range for date and datetime fields. The
 * context, executor and transaction handle are stored for subclasses; the code shown reads only
 * the context.
 */
package com.dornemex.bos.qing.workbench.reference.statistics;

import com.dornemex.bos.qing.common.context.QingContext;
import com.dornemex.bos.qing.common.dao.IDBExcuter;
import com.dornemex.bos.qing.common.dao.ITransactionManagement;
import com.dornemex.bos.qing.common.datasource.DataSourceCreatorFactory;
import com.dornemex.bos.qing.common.exception.AbstractQingException;
import com.dornemex.bos.qing.datasource.exception.AbstractDataSourceException;
import com.dornemex.bos.qing.datasource.meta.DSFieldKey;
import com.dornemex.bos.qing.datasource.meta.DSMetaEntity;
import com.dornemex.bos.qing.datasource.meta.DSMetaProperty;
import com.dornemex.bos.qing.datasource.meta.DataType;
import com.dornemex.bos.qing.datasource.model.MultiDataSourceWrap;
import com.dornemex.bos.qing.datasource.spec.AbstractSingleDataSourceVisitor;
import com.dornemex.bos.qing.datasource.spec.IDataSourceVisitor;
import com.dornemex.bos.qing.datasource.spec.mult.MultiDataSourceVisitor;
import com.dornemex.bos.qing.datasource.spec.qs.QSDataSourceVisitor;
import com.dornemex.bos.qing.domain.AbstractDomain;
import com.dornemex.bos.qing.util.StringUtils;
import com.dornemex.bos.qing.workbench.exception.ReferenceDataSourceException;
import com.dornemex.bos.qing.workbench.model.ReferenceMap;
import com.dornemex.bos.qing.workbench.model.StatisticsInfo;

import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class QingDataSourceStatistical {

    protected QingContext context;
    protected IDBExcuter dbExcuter;
    protected ITransactionManagement tx;
    /**
     * Passed as the limit to collectPushDownDistinctValue for every visible string field.
     */
    private static final int DISTINCT_VALUES_LIMIT_SIZE = 10;

    public QingDataSourceStatistical(QingContext context, IDBExcuter dbExcuter, ITransactionManagement tx) {
        this.context = context;
        this.dbExcuter = dbExcuter;
        this.tx = tx;
    }

    public StatisticsInfo getStatisticsInfo(ReferenceMap referenceMap) throws AbstractQingException {
        // A missing or empty "tag" entry yields null instead of an exception.
        String tag = (String) referenceMap.get("tag");
        if (StringUtils.isEmpty(tag)) {
            return null;
        }
        try {
            return getStatisticsInfo(tag);
        } catch (InterruptedException e) {
            throw new ReferenceDataSourceException(e);
        } catch (AbstractDataSourceException e) {
            throw new ReferenceDataSourceException(e);
        }
    }

    /**
     * Returns null when the visitor is not multi-source. Otherwise it always returns a
     * StatisticsInfo, whose two maps may both be empty.
     */
    public StatisticsInfo getStatisticsInfo(String tag) throws InterruptedException, AbstractDataSourceException {
        AbstractDomain.IDataSourceCreator dataSourceCreator = DataSourceCreatorFactory.getDataSourceCreator(context, tag);
        IDataSourceVisitor dataSourceVisitor = dataSourceCreator.createDataSourceVisitor();
        if (!(dataSourceVisitor instanceof MultiDataSourceVisitor)) {
            return null;
        }

        MultiDataSourceWrap multiDataSource = ((MultiDataSourceVisitor) dataSourceVisitor).getMultiDataSourceWrap();
        Map<String, Set<Object>> distinctValueMap = new HashMap<String, Set<Object>>(16);
        Map<String, StatisticsInfo.DateRange> dateRangeMap = new HashMap<String, StatisticsInfo.DateRange>(16);
        List<DSMetaEntity> entities = dataSourceVisitor.getMeta().getEntities();
        for (DSMetaEntity entity : entities) {
            // The wrap is looked up by a set of entity names, so a one-element set picks out this
            // entity's own sub-visitor.
            Set<String> key = new HashSet<String>();
            key.add(entity.getName());
            AbstractSingleDataSourceVisitor singleDataSourceVisitor = multiDataSource.get(key);
            // Entities with no sub-visitor, or one that is not a QS visitor, add nothing to either
            // map.
            if (singleDataSourceVisitor == null || singleDataSourceVisitor instanceof QSDataSourceVisitor == false) {
                continue;
            }
            
            QSDataSourceVisitor qsVisitor = (QSDataSourceVisitor) singleDataSourceVisitor;
            for (DSMetaProperty property : entity.getProperties()) {
                // Hidden properties are left out of the statistics.
                if (property.isHide()) {
                    continue;
                }
                
                // Qualifies the key with the entity name, so entity "order" with property "date"
                // gives "order.date", and equal property names in two entities do not overwrite
                // each other.
                String fieldName = entity.getName() + "." + property.getName();
                // Only string, date and datetime properties are handled; properties of any other
                // type add no entry.
                if (DataType.STRING == property.getDataType()) {
                    Set<Object> distinctValues = qsVisitor.collectPushDownDistinctValue(property.getName(), DISTINCT_VALUES_LIMIT_SIZE);
                    // A null result leaves the field out of the map rather than storing an empty
                    // set.
                    if (distinctValues != null) {
                        distinctValueMap.put(fieldName, distinctValues);
                    }
                } else if (DataType.DATETIME == property.getDataType() || DataType.DATE == property.getDataType()) {
                    DSFieldKey fieldKey = new DSFieldKey(entity.getName(), property.getName());
                    Calendar[] dateScope = qsVisitor.getDateScope(fieldKey);
                    if (dateScope != null) {
                        // Index 0 of the scope is read as the start and index 1 as the end of the
                        // range.
                        Date startDate = dateScope[0].getTime();
                        Date endDate = dateScope[1].getTime();
                        StatisticsInfo.DateRange dateRange = new StatisticsInfo.DateRange(startDate, endDate);
                        dateRangeMap.put(fieldName, dateRange);
                    }
                }
            }
        }
        return new StatisticsInfo(distinctValueMap, dateRangeMap);
    }

}
