/*
 * Parses a QS data file read as UTF-8 text lines: the first line is the entity's meta in JSON, and
 * each later line is a JSON array of one row's values by property position. Every public method
 * reopens the file through read, so nothing is kept between calls. getMeta stops after the first
 * line, while the other three read all rows. Values are typed by the meta in toValue, and any read
 * or parse failure surfaces as AbstractDataSourceException.
 */
package com.dornemex.bos.qing.datasource.spec.qs;

import com.dornemex.bos.qing.datasource.exception.AbstractDataSourceException;
import com.dornemex.bos.qing.datasource.meta.DSFieldKey;
import com.dornemex.bos.qing.datasource.meta.DSMeta;
import com.dornemex.bos.qing.datasource.meta.DSMetaEntity;
import com.dornemex.bos.qing.datasource.meta.DSMetaProperty;
import com.dornemex.bos.qing.datasource.meta.DataType;
import com.dornemex.bos.qing.datasource.spec.AbstractSingleDataSourceVisitor;
import com.dornemex.bos.qing.filesystem.manager.api.IQingFileVisitor;
import com.dornemex.bos.qing.util.CloseUtil;
import com.dornemex.bos.qing.util.JsonUtil;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * Reads a QS data file that QSDataWriter wrote: one entity's meta and rows. Numbers come back as
 * BigDecimal and dates as Date.
 */
public class QSDataSourceVisitor extends AbstractSingleDataSourceVisitor {

    private final IQingFileVisitor dataFile;

    public QSDataSourceVisitor(IQingFileVisitor dataFile) {
        this.dataFile = dataFile;
    }

    public DSMeta getMeta() throws AbstractDataSourceException {
        DSMeta meta = new DSMeta();
        // The meta holds exactly this file's one entity.
        meta.getEntities().add(read(null));
        return meta;
    }

    @Override
    public List<Object[]> getRows() throws AbstractDataSourceException {
        List<Object[]> rows = new ArrayList<Object[]>();
        read(rows);
        return rows;
    }

    /**
     * Up to limit different values of the property, in the order met, nulls left out; null when
     * the entity has no such property.
     */
    public Set<Object> collectPushDownDistinctValue(String propertyName, int limit) throws AbstractDataSourceException {
        List<Object[]> rows = new ArrayList<Object[]>();
        int index = indexOf(read(rows), propertyName);
        if (index < 0) {
            return null;
        }
        Set<Object> values = new LinkedHashSet<Object>();
        for (Object[] row : rows) {
            // The size is checked before each row, so a limit of 0 gives an empty set. With limit
            // 3 and values a, null, a, b, c, d, the result is a, b, c.
            if (values.size() >= limit) {
                break;
            }
            if (row[index] != null) {
                // Sameness follows equals, so the BigDecimal values 1.0 and 1.00 count as two
                // values.
                values.add(row[index]);
            }
        }
        return values;
    }

    /**
     * The earliest and the latest date of the field; null when it has none.
     */
    public Calendar[] getDateScope(DSFieldKey fieldKey) throws AbstractDataSourceException {
        List<Object[]> rows = new ArrayList<Object[]>();
        int index = indexOf(read(rows), fieldKey.getPropertyName());
        Date min = null;
        Date max = null;
        for (Object[] row : rows) {
            // Only the property name of the key is used. A property the entity lacks leaves every
            // value null, which ends in a null result.
            Object value = index < 0 ? null : row[index];
            // Only Date values count, so a field of any other type also gives null.
            if (value instanceof Date) {
                Date date = (Date) value;
                min = min == null || date.before(min) ? date : min;
                max = max == null || date.after(max) ? date : max;
            }
        }
        if (min == null) {
            return null;
        }
        // The calendars take the JVM's default time zone and locale.
        Calendar start = Calendar.getInstance();
        start.setTime(min);
        Calendar end = Calendar.getInstance();
        end.setTime(max);
        return new Calendar[] { start, end };
    }

    private static int indexOf(DSMetaEntity entity, String propertyName) {
        List<DSMetaProperty> properties = entity.getProperties();
        for (int i = 0; i < properties.size(); i++) {
            // Names match exactly and case-sensitively, and the first match wins.
            if (properties.get(i).getName().equals(propertyName)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Reads the meta, and the rows into the list when one is given.
     */
    private DSMetaEntity read(List<Object[]> rows) throws AbstractDataSourceException {
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new InputStreamReader(dataFile.getInputStream(), StandardCharsets.UTF_8));
            // The meta is decoded before any row because its property list sets each row's width
            // and each value's type.
            DSMetaEntity entity = JsonUtil.decodeFromString(reader.readLine(), DSMetaEntity.class);
            if (rows != null) {
                List<DSMetaProperty> properties = entity.getProperties();
                for (String line = reader.readLine(); line != null; line = reader.readLine()) {
                    JsonArray values = JsonParser.parseString(line).getAsJsonArray();
                    Object[] row = new Object[properties.size()];
                    for (int i = 0; i < row.length; i++) {
                        row[i] = toValue(values.get(i), properties.get(i).getDataType());
                    }
                    rows.add(row);
                }
            }
            return entity;
        } catch (IOException e) {
            throw new AbstractDataSourceException(e);
        } catch (RuntimeException e) {
            // Unchecked failures such as malformed JSON are wrapped too, so callers see one
            // checked exception for any read problem.
            throw new AbstractDataSourceException(e);
        } finally {
            // Runs on success and on failure alike.
            CloseUtil.close(reader);
        }
    }

    private static Object toValue(JsonElement value, DataType dataType) {
        if (value == null || value.isJsonNull()) {
            return null;
        }
        switch (dataType) {
        case NUMBER:
            // Whatever numeric type was extracted, numbers are read back as BigDecimal.
            return value.getAsBigDecimal();
        case DATE:
        case DATETIME:
            // A date is stored as a number taken as milliseconds since the epoch, so 0 becomes the
            // epoch instant.
            return new Date(value.getAsLong());
        default:
            return value.getAsString();
        }
    }
}
