package com.dornemex.bos.qing.datasource.spec.qs;

import com.dornemex.bos.qing.datasource.meta.DSMetaEntity;
import com.dornemex.bos.qing.util.JsonUtil;

import java.io.BufferedWriter;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.util.Date;

/**
 * Writes a QS data file: UTF-8 lines, the first the entity's meta as JSON, then one JSON array
 * per row with its values in the order of the meta's properties (dates as epoch milliseconds).
 */
public class QSDataWriter {

    private final Writer writer;

    /**
     * Writes the meta line at once; the stream is not closed by the writer.
     */
    public QSDataWriter(OutputStream out, DSMetaEntity meta) throws IOException {
        writer = new BufferedWriter(new OutputStreamWriter(out, StandardCharsets.UTF_8));
        writer.write(JsonUtil.encodeToString(meta));
        writer.write('\n');
    }

    public void writeRow(Object[] row) throws IOException {
        Object[] values = new Object[row.length];
        for (int i = 0; i < row.length; i++) {
            values[i] = row[i] instanceof Date ? Long.valueOf(((Date) row[i]).getTime()) : row[i];
        }
        writer.write(JsonUtil.encodeToString(values));
        writer.write('\n');
    }

    /**
     * Writes out what is buffered.
     */
    public void flush() throws IOException {
        writer.flush();
    }
}
