package com.dornemex.bos.qing.util;

import com.dornemex.bos.qing.filesystem.manager.FileFactory;
import com.dornemex.bos.qing.filesystem.manager.model.QingTempFileType;

import java.io.IOException;
import java.io.OutputStream;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.xssf.streaming.SXSSFWorkbook;

/**
 * Writes rows into an .xlsx file in the file store's export folder. Each sheet starts with the
 * table heads; a row's cell under a head is the row map's value for the field the head maps to.
 */
public class ExcelExportUtil {

    private final List<String> tableHeads;
    private final Map<String, String> headAndFieldMapping;
    private SXSSFWorkbook workbook;
    private int[] nextRow;

    public ExcelExportUtil(List<String> tableHeads, Map<String, String> headAndFieldMapping) {
        this.tableHeads = tableHeads;
        this.headAndFieldMapping = headAndFieldMapping;
    }

    public void buildExcelFile() throws IOException {
        workbook = new SXSSFWorkbook(1000);
    }

    public Sheet buildExcelSheet() {
        Sheet sheet = workbook.createSheet();
        Row head = sheet.createRow(0);
        for (int i = 0; i < tableHeads.size(); i++) {
            head.createCell(i).setCellValue(tableHeads.get(i));
        }
        nextRow = new int[] { 1 };
        return sheet;
    }

    /**
     * Appends the rows below what the sheet built last already holds.
     */
    public void insertExportData(List<Map<String, String>> objectMaps, Sheet sheet) {
        for (Map<String, String> objectMap : objectMaps) {
            Row row = sheet.createRow(nextRow[0]++);
            for (int i = 0; i < tableHeads.size(); i++) {
                String value = objectMap.get(headAndFieldMapping.get(tableHeads.get(i)));
                row.createCell(i).setCellValue(value == null ? "" : value);
            }
        }
    }

    /**
     * Saves the workbook and returns its file name in the export folder.
     */
    public String finish() throws IOException {
        String fileName = UUID.randomUUID().toString() + ".xlsx";
        OutputStream out = FileFactory.newFileOutputStream(QingTempFileType.EXPORT, fileName);
        try {
            workbook.write(out);
        } finally {
            out.close();
        }
        return fileName;
    }

    /**
     * Frees the workbook's temporary files, whether the export succeeded (e is null) or not.
     */
    public void close(Exception e) {
        if (workbook != null) {
            workbook.dispose();
            try {
                workbook.close();
            } catch (IOException ex) {
                LogUtil.error("closing the export workbook failed", ex);
            }
        }
    }
}
