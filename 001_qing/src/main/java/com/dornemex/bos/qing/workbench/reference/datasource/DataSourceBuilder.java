/*
 * Converts analysis metadata into workbench data-source descriptions and cards. Tables come from
 * one of two inputs: a designtime Box with entities, properties and relations, or a ModelBook's
 * meta tables. Card building then reads the ModelBook's pages and matches names against the tables
 * already in the data source, using "table.field" strings. This matching picks out the used fields
 * and the user-created fields, and splits fields into dimensions and measures. All members are
 * static, and the card methods expect ds's tables to be filled first.
 */
package com.dornemex.bos.qing.workbench.reference.datasource;

import com.dornemex.bos.qing.common.i18n.DefaultI18nContext;
import com.dornemex.bos.qing.core.model.analysis.IQingModel;
import com.dornemex.bos.qing.core.model.analysis.ModelBook;
import com.dornemex.bos.qing.core.model.analysis.common.AnalyticalField;
import com.dornemex.bos.qing.core.model.analysis.longer.AnalyticalModel;
import com.dornemex.bos.qing.core.model.analysis.longer.ChartType;
import com.dornemex.bos.qing.core.model.analysis.square.AbstractChart;
import com.dornemex.bos.qing.core.model.analysis.square.SquareModel;
import com.dornemex.bos.qing.core.model.meta.Meta;
import com.dornemex.bos.qing.core.model.meta.MetaField;
import com.dornemex.bos.qing.core.model.meta.MetaTable;
import com.dornemex.bos.qing.data.model.designtime.AbstractEntity;
import com.dornemex.bos.qing.data.model.designtime.Box;
import com.dornemex.bos.qing.data.model.designtime.DesigningDataType;
import com.dornemex.bos.qing.data.model.designtime.Property;
import com.dornemex.bos.qing.util.CollectionUtils;
import com.dornemex.bos.qing.util.StringUtils;
import com.dornemex.bos.qing.workbench.model.gpt.CardType;
import com.dornemex.bos.qing.workbench.model.gpt.DataType;
import com.dornemex.bos.qing.workbench.model.gpt.Field;
import com.dornemex.bos.qing.workbench.model.gpt.MeasureField;
import com.dornemex.bos.qing.workbench.model.gpt.Relation;
import com.dornemex.bos.qing.workbench.model.gpt.SourceTable;
import com.dornemex.bos.qing.workbench.model.gpt.WorkbenchCard;
import com.dornemex.bos.qing.workbench.model.gpt.WorkbenchDataSource;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;

public class DataSourceBuilder {
    /**
     * Replaces ds's tables with one SourceTable per box entity, in entity order, copying the name
     * and alias and each property's name, alias and mapped type. Relations are set only when the
     * box has some; otherwise ds keeps whatever relations it already had.
     */
    public static void buildDataSourceFrom(Box box, WorkbenchDataSource ds) {
        List<SourceTable> tables = new ArrayList<>(box.getEntities().size());
        for (AbstractEntity entity : box.getEntities()) {
            SourceTable table = new SourceTable();
            table.setName(entity.getName());
            table.setAlias(entity.getAlias());
            List<Field> fields = new ArrayList<>(16);
            for (Property property : entity.getProperties()) {
                Field field = new Field();
                field.setName(property.getName());
                field.setAlias(property.getAlias());
                field.setDataType(convertDataType(property.getDataType()));
                fields.add(field);
            }
            table.setFields(fields);
            tables.add(table);
        }

        ds.setTables(tables);
        if (CollectionUtils.isNotEmpty(box.getRelations())) {
            List<Relation> relations = new ArrayList<>(box.getRelations().size());
            // The fully qualified name separates the designtime relation from the workbench
            // Relation imported here; the four endpoint strings are copied unchanged.
            for (com.dornemex.bos.qing.data.model.designtime.Relation r : box.getRelations()) {
                Relation relation = new Relation();
                relation.setFromEntity(r.getFromEntity());
                relation.setFromProperty(r.getFromProperty());
                relation.setToEntity(r.getToEntity());
                relation.setToProperty(r.getToProperty());
                relations.add(relation);
            }
            ds.setRelations(relations);
        }
    }

    /**
     * Returns null for a null model book or for one whose meta has no tables. The result carries
     * only tables; its id, source and scene types, cards and relations are left for the caller to
     * set.
     */
    public static WorkbenchDataSource buildDataSourceFromModelBook(ModelBook modelBook) {
        if (modelBook == null) {
            return null;
        }

        List<MetaTable> tables = modelBook.getMeta().getTables();
        if (CollectionUtils.isEmpty(tables)) {
            return null;
        }
        List<SourceTable> list = new ArrayList<>(tables.size());
        for (MetaTable metaTable : tables) {
            SourceTable table = buildTableForm(metaTable);
            list.add(table);
        }

        WorkbenchDataSource ds = new WorkbenchDataSource();
        ds.setTables(list);
        return ds;
    }

    /**
     * A table whose meta has no fields comes back with no field list set, rather than an empty
     * list. Fields take the pure name and pure display name, and the card methods later join these
     * names to the table name for matching.
     */
    private static SourceTable buildTableForm(MetaTable metaTable) {
        SourceTable table = new SourceTable();
        table.setName(metaTable.getName());
        table.setAlias(metaTable.getDisplayName());

        List<MetaField> fields = metaTable.getFields();
        if(CollectionUtils.isEmpty(fields)) {
            return table;
        }
        List<Field> list = new ArrayList<>(fields.size());
        for(MetaField metaField : fields) {
            Field field = new Field();
            field.setName(metaField.getPureName());
            field.setAlias(metaField.getPureDisplayName());
            field.setDataType(convertDataType(metaField.getDataType()));
            list.add(field);
        }

        table.setFields(list);
        return table;
    }

    /**
     * Every card section is filtered from ds's tables, so those tables must be set first.
     * User-created fields, used tables, chart type, card type and the dimension/measure split are
     * all read from the same model book.
     */
    public static WorkbenchCard buildCardFromModelBook(ModelBook modelBook,WorkbenchDataSource ds) {
        if(modelBook == null) {
            return null;
        }

        List<SourceTable> userCreatedFields = getUserCreatedFields(modelBook,ds);
        List<SourceTable> usedTables = getUsedTables(ds, modelBook);

        WorkbenchCard card = new WorkbenchCard();
        card.setUsedTables(usedTables);
        card.setUserCreated(userCreatedFields);
        card.setChartType(getChartType(modelBook));
        card.setCardType(getCardType(modelBook));
        List<AnalyticalField> fields = getFieldsRole(modelBook);
        setCardFieldsRole(ds, fields, card);
        return card;
    }

    /**
     * For each table, a field is placed in dimensions or measures when an analytical field's name
     * equals "tableName.fieldName" and its role is "dimension" or "measure". For example, table
     * "orders" with field "amount" matches an analytical field named "orders.amount" with role
     * "measure" and yields a MeasureField that carries that field's aggregation text. Unlike
     * getUsedTables, the table name and dot are always prefixed, even when the name is empty. A
     * field matched by several analytical fields is added once per match, and tables with no
     * matches are left out of both lists.
     */
    private static void setCardFieldsRole(WorkbenchDataSource ds, List<AnalyticalField> fields, WorkbenchCard card) {
        List<SourceTable> dimensionTables = new ArrayList<>(8);
        List<SourceTable> measureTables = new ArrayList<>(8);
        // The default i18n context turns each aggregation into its display text.
        DefaultI18nContext defaultI18nContext = new DefaultI18nContext();
        for(SourceTable table : ds.getTables()) {
            List<Field> dimensions = new ArrayList<>(8);
            List<Field> measures = new ArrayList<>(8);
            for(Field field : table.getFields()) {
                for(AnalyticalField analyticalField : fields) {
                    if (analyticalField.getName().equals(table.getName() + "." + field.getName())) {
                        if ("dimension".equals(analyticalField.getRole())) {
                            dimensions.add(field);
                        }
                        if ("measure".equals(analyticalField.getRole())) {
                            MeasureField measureField = new MeasureField();
                            measureField.setName(field.getName());
                            measureField.setAlias(field.getAlias());
                            measureField.setDataType(field.getDataType());
                            // The raw List cast bypasses the generic type check so the
                            // MeasureField can go into the measures list.
                            measureField.setAggregationTypeName(analyticalField.getAggregation().getText(defaultI18nContext));
                            ((List) measures).add(measureField);
                        }
                    }
                }

            }
            // Each role gets its own table copy holding only the fields of that role, so a table
            // with both roles appears in both lists.
            if(!dimensions.isEmpty()) {
                SourceTable t1 = table.cloneEmptyTable();
                t1.setFields(dimensions);
                dimensionTables.add(t1);
            }
            if(!measures.isEmpty()) {
                SourceTable t1 = table.cloneEmptyTable();
                t1.setFields(measures);
                measureTables.add(t1);
            }
        }
        card.setDimensions(dimensionTables);
        card.setMeasures(measureTables);
    }

    /**
     * Returns an empty list when the model book reports no used meta fields. Otherwise it keeps,
     * for each ds table, the fields whose qualified name from getFieldName is in the set, and it
     * drops tables with no such fields. Because the set holds distinct names, each field is added
     * at most once.
     */
    private static List<SourceTable> getUsedTables(WorkbenchDataSource ds, ModelBook modelBook) {
        Set<String> usedFieldNames = modelBook.lookupUsedMetaFields();
        if(CollectionUtils.isEmpty(usedFieldNames)) {
            return Collections.emptyList();
        }

        List<SourceTable> usedTables = new ArrayList<>(2);
        for(SourceTable table : ds.getTables()) {
            List<Field> fields = new ArrayList<>(16);

            for(Field tableField : table.getFields()) {
                for(String usedFieldName : usedFieldNames) {
                    if(usedFieldName.equals(getFieldName(table.getName(),tableField.getName()))) {
                        fields.add(tableField);
                    }
                }
            }

            if(!fields.isEmpty()) {
                SourceTable t = table.cloneEmptyTable();
                t.setFields(fields);
                usedTables.add(t);
            }
        }
        return usedTables;
    }

    /**
     * Qualifies a field with its table: "orders" and "amount" give "orders.amount", while an empty
     * table name gives just "amount".
     */
    private static String getFieldName(String tableName,String fieldName) {
        if(StringUtils.isEmpty(tableName)) {
            return fieldName;
        }
        return tableName + "." +fieldName;
    }

    /**
     * Walks the meta tables, skipping any with an empty name, and collects the user-created meta
     * fields that are not yet among the fields of the ds table with the same name. A table
     * contributes only when it has such fields and a ds table with that name exists. The result
     * holds copies of those ds tables that carry only the new fields.
     */
    private static List<SourceTable> getUserCreatedFields(ModelBook modelBook, WorkbenchDataSource ds) {
        List<SourceTable> userCreated = new ArrayList<>(2);
        Meta meta = modelBook.getMeta();
        for(MetaTable table : meta.getTables()) {
            List<Field> fields = new ArrayList<>(2);
            String tableName = table.getName();
            if(StringUtils.isEmpty(tableName)) {
                continue;
            }
            for(MetaField metaField : table.getFields()) {
                if(metaField.isUserCreated()) {
                    // A null here means the field is already present in the ds table or no ds
                    // table has this name.
                    Field field = getUserCreatedField(ds, tableName, metaField);
                    if(field != null) {
                        fields.add(field);
                    }
                }
            }
            if(!fields.isEmpty()) {
                SourceTable t = getTable(ds, tableName);
                if(t != null) {
                    SourceTable t2 = t.cloneEmptyTable();
                    t2.setFields(fields);
                    userCreated.add(t2);
                }
            }
        }
        return userCreated;
    }

    /**
     * Returns the first ds table with the given name, or null for an empty name or when no table
     * matches.
     */
    private static SourceTable getTable(WorkbenchDataSource ds,String tableName) {
        if(StringUtils.isEmpty(tableName)) {
            return null;
        }
        for(SourceTable table : ds.getTables()) {
            if(tableName.equals(table.getName())) {
                return table;
            }
        }
        return null;
    }

    /**
     * The first page whose model is a square or analytical model decides the persisted chart type,
     * and later pages are ignored. Pages with other models are skipped, and null is returned when
     * no page qualifies.
     */
    private static String getChartType(ModelBook modelBook) {
        List<ModelBook.ModelPage> pages = modelBook.getPages();
        for(ModelBook.ModelPage page : pages) {
            IQingModel model = page.getModel();
            if(model instanceof SquareModel) {
                SquareModel sm = (SquareModel) model;
                AbstractChart chart = sm.getChartModel();
                return chart.getChartType().toPersistance();

            } else if(model instanceof AnalyticalModel) {
                AnalyticalModel am = (AnalyticalModel) model;
                ChartType chartType = am.getChartType();
                return chartType.toPersistance();
            }
        }
        return null;
    }

    /**
     * The first page holding a square model gives the square card, and the first holding an
     * analytical model gives the longer card. Empty page lists, and books with neither kind of
     * model, fall back to square.
     */
    private static CardType getCardType(ModelBook modelBook) {
        List<ModelBook.ModelPage> pages = modelBook.getPages();
        if (CollectionUtils.isEmpty(pages)) {
            return CardType.square;
        }
        for (ModelBook.ModelPage page : pages) {
            IQingModel model = page.getModel();
            if (model instanceof SquareModel) {
                return CardType.square;
            } else if (model instanceof AnalyticalModel) {
                return CardType.longer;
            }
        }
        return CardType.square;
    }

    /**
     * Gathers analytical fields from every page, not just the first. A square chart contributes
     * its dimensions and then its measures; an analytical model contributes its column, row and
     * mark fields in that order. The list can hold duplicates when a field appears in several
     * places, which is why setCardFieldsRole may add a field more than once.
     */
    private static List<AnalyticalField> getFieldsRole(ModelBook modelBook) {
        List<AnalyticalField> fields = new ArrayList<>(16);
        List<ModelBook.ModelPage> pages = modelBook.getPages();
        for(ModelBook.ModelPage page : pages) {
            IQingModel model = page.getModel();
            if(model instanceof SquareModel) {
                SquareModel sm = (SquareModel) model;
                AbstractChart chart = sm.getChartModel();
                List<AnalyticalField> dimensions = chart.searchAllDimensions();
                List<AnalyticalField> measures = chart.searchAllMeasures();
                fields.addAll(dimensions);
                fields.addAll(measures);
            }

            if(model instanceof AnalyticalModel) {
                AnalyticalModel am = (AnalyticalModel) model;
                List<AnalyticalField> column = am.getColumn().getFields();
                List<AnalyticalField> row = am.getRow().getFields();
                List<AnalyticalField> mark = am.getMarkFieldSet().getFields();
                fields.addAll(column);
                fields.addAll(row);
                fields.addAll(mark);
            }
        }
        return fields;
    }

    /**
     * Returns a new Field only when a ds table with this name has no field of the same pure name.
     * If several ds tables share the name, the first one that lacks the field supplies the result.
     * Null means the field already exists or no table has this name.
     */
    private static Field getUserCreatedField(WorkbenchDataSource ds, String tableName, MetaField metaField) {
        if(StringUtils.isEmpty(tableName)) {
            return null;
        }
        for(SourceTable table : ds.getTables()) {
            if(tableName.equals(table.getName())) {
                boolean find = false;
                for(Field f : table.getFields()) {
                    if(f.getName().equals(metaField.getPureName())) {
                        find = true;
                    }
                }
                if(!find) {
                    Field field = new Field();
                    field.setName(metaField.getPureName());
                    field.setAlias(metaField.getPureDisplayName());
                    field.setDataType(convertDataType(metaField.getDataType()));
                    return field;
                }
            }
        }
        return null;
    }

    /**
     * Meta DATE, NUMBER and STRING map one to one; any other constant gives null, so such fields
     * carry no data type.
     */
    private static DataType convertDataType(com.dornemex.bos.qing.core.model.meta.DataType dataType) {
        switch (dataType) {
            case DATE:
                return DataType.DATE;
            case NUMBER:
                return DataType.NUMBER;
            case STRING:
                return DataType.STRING;
            default:
                return null;
        }
    }

    /**
     * Designtime types are folded: INT and NUMBER become number, DATE and DATETIME become date,
     * and every other type falls back to string, so this mapping never yields null.
     */
    private static DataType convertDataType(DesigningDataType designingDataType) {
        DataType dataType = null;

        switch (designingDataType) {
            case INT:
            case NUMBER:
                dataType = DataType.NUMBER;
                break;
            case DATE:
            case DATETIME:
                dataType = DataType.DATE;
                break;
            default:
                dataType = DataType.STRING;
                break;
        }
        return dataType;
    }
}
