/*
 * Adds a list of TraceSpan records to the base data source info; unlike FileInfoVO's collections
 * it starts null, so readers must check for null.
 */
package com.dornemex.bos.qing.imexport.importer.qhf.model.datasourceinfovo;

import com.dornemex.bos.qing.common.trace.TraceSpan;

import java.util.List;

public class GeneralDataSourceInfoVO extends AbstractDataSourceInfoVO {

    protected List<TraceSpan> extractDataTraceSpans;


    public List<TraceSpan> getExtractDataTraceSpans() {
        return extractDataTraceSpans;
    }

    public void setExtractDataTraceSpans(List<TraceSpan> extractDataTraceSpans) {
        this.extractDataTraceSpans = extractDataTraceSpans;
    }
}
