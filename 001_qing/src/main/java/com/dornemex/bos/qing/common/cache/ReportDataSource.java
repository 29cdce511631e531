/*
 * Multi-file data source for reports, identified by a report tag and carrying no box id.
 */
package com.dornemex.bos.qing.common.cache;

public class ReportDataSource extends MultiFileDataSource {

    private static final long serialVersionUID = 2330987286224850938L;

    /**
     * Unlike the default decoder, it falls back to ReportDataSource for JSON that matches none of
     * the base rules, such as JSON with both boxXMLModelFile and reportDataSourceTag.
     */
    public static class ReportDataSourceJsonDecoder extends AbstractDataSourceJsonDecoder {
        @Override
        protected AbstractDataSource doOtherDecode(Json json) {
            return (AbstractDataSource) fromJson(json, ReportDataSource.class);
        }
    }

    private String reportDataSourceTag;

    public String getReportDataSourceTag() {
        return reportDataSourceTag;
    }

    public void setReportDataSourceTag(String reportDataSourceTag) {
        this.reportDataSourceTag = reportDataSourceTag;
    }

    @Override
    public String getBoxId() {
        // 报表数据源没有boxId
        return null;
    }
}
