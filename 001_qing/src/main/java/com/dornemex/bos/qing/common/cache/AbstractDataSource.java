/*
 * Holds a cached data source's metadata (tag, visit and extraction times, creator, direct-mode
 * flag, linkage settings and extraction trace spans) and converts it to and from JSON for the
 * session cache. toJson first writes the trace spans to a DS_CACHE temp file and records that
 * file's name, so getExtractDataTraceSpans can reload the spans after fromJson. All instances
 * share one static parser for decoding. Its AbstractDataSource decoder picks the concrete subclass
 * from the attributes present in the JSON, and addCustomDecoder lets other code register further
 * decoders on it.
 */
package com.dornemex.bos.qing.common.cache;

import com.google.gson.reflect.TypeToken;
import com.dornemex.bos.qing.common.trace.TraceSpan;
import com.dornemex.bos.qing.datasource.exception.AbstractDataSourceException;
import com.dornemex.bos.qing.filesystem.manager.FileFactory;
import com.dornemex.bos.qing.filesystem.manager.api.IQingFile;
import com.dornemex.bos.qing.filesystem.manager.api.IWriteCall;
import com.dornemex.bos.qing.filesystem.manager.model.AbstractQingFileType;
import com.dornemex.bos.qing.filesystem.manager.model.FileTypeUtil;
import com.dornemex.bos.qing.filesystem.manager.model.QingTempFileType;
import com.dornemex.bos.qing.util.IOUtil;
import com.dornemex.bos.qing.util.JsonUtil;
import com.dornemex.bos.qing.util.LogUtil;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class AbstractDataSource implements ISessionCacheable, Serializable {

    private static final long serialVersionUID = -7570082834126838445L;

    /**
     * Prefix of every cache key: tag "abc" gives "Qing.Datasource.abc", and a null tag gives
     * "Qing.Datasource.null".
     */
    private static final String KEY = "Qing.Datasource.";

    /**
     * Shared by all instances, so a decoder added here affects every later fromJson and trace-span
     * read.
     */
    private static JsonUtil.CustomJsonParser customJsonParser = new JsonUtil.CustomJsonParser();

    private String tag;

    /**
     * 什么时候使用过。可能是抽取过，或最后一次获取过。
     */
    private long lastVisitTime;

    /**
     * 最近一次抽数时间。
     */
    private long extractDataTime;

    private String originalCreatorId;

    private boolean hasDirectModeTable = false;

    // 数据模型上附加的联动设置
    private LinkageContext linkageContext = new LinkageContext();

    //只是读取和设置的时候，且读取的时候判断如果extractDataTraceSpans为null且有TraceSpans文件则读取并返回
    private transient List<TraceSpan> extractDataTraceSpans;
    /**
     * Name of the DS_CACHE temp file that holds the spans as JSON. The first toJson sets it and it
     * is kept, so later toJson calls do not rewrite the file even if the in-memory list has
     * changed.
     */
    private String extractDataTraceSpansFile;

    static {
        // Registered once at class load. File types are rebuilt from their typeIndex, and data
        // sources go through the attribute-based subclass dispatch below.
        customJsonParser.addCustomDecoder(AbstractQingFileType.class, new AbstractQingFileTypeJsonDecoder());
        customJsonParser.addCustomDecoder(AbstractDataSource.class, new DefaultDataSourceJsonDecoder());
    }

    /**
     * Lets callers plug in decoders, for example one whose doOtherDecode builds a
     * ReportDataSource.
     */
    public static void addCustomDecoder(Class<?> clz, JsonUtil.AbstractJsonDecoder<?> decoder) {
        customJsonParser.addCustomDecoder(clz, decoder);
    }

    public AbstractDataSource() {
    }

    public String getTag() {
        return tag;
    }

    /**
     * 获取超时时间，单位：秒
     *
     * @return 固定为60秒
     */
    public int getTimeoutSeconds() {
        return 60;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public long getLastVisitTime() {
        return lastVisitTime;
    }

    public void setLastVisitTime(long lastVisitTime) {
        this.lastVisitTime = lastVisitTime;
    }

    public long getExtractDataTime() {
        return extractDataTime;
    }

    public void setExtractDataTime(long extractDataTime) {
        this.extractDataTime = extractDataTime;
    }

    public String getOriginalCreatorId() {
        return originalCreatorId;
    }

    public void setOriginalCreatorId(String originalCreatorId) {
        this.originalCreatorId = originalCreatorId;
    }

    public boolean hasDirectModeTable() {
        return hasDirectModeTable;
    }

    public void setHasDirectModeTable(boolean hasDirectModeTable) {
        this.hasDirectModeTable = hasDirectModeTable;
    }

    public void addLinkageFormInfo(String entityName, LinkageFormInfo formInfo) {
        this.linkageContext.addLinkageFormInfo(entityName, formInfo);
    }

    public void addAllLinkageFormInfo(Map<String, LinkageFormInfo> linkFormInfo) {
        this.linkageContext.addAllLinkageFormInfo(linkFormInfo);
    }

    public void setEmbedLinkage(boolean isEmbedLinkage) {
        this.linkageContext.setEmbed(isEmbedLinkage);
    }

    public LinkageContext getLinkageContext() {
        return linkageContext;
    }

    public String getCacheKey() {
        return KEY + tag;
    }

    public static String getCacheKey(String tag) {
        return KEY + tag;
    }

    /**
     * Returns the in-memory list when it is set. Otherwise it parses the recorded file on every
     * call without keeping the result. It returns an empty list when no file is recorded, when the
     * file holds JSON null, or when reading or parsing fails; a failure is logged.
     */
    public List<TraceSpan> getExtractDataTraceSpans() {
        if (extractDataTraceSpans != null) return extractDataTraceSpans;
        if (extractDataTraceSpansFile == null) return Collections.emptyList();
        //从文件中读取解析
        try {
            byte[] bytes = FileFactory.getFileContent(QingTempFileType.DS_CACHE, extractDataTraceSpansFile);
            String json = new String(bytes, StandardCharsets.UTF_8);
            List<TraceSpan> spans = customJsonParser.getGson().fromJson(json, new TypeToken<List<TraceSpan>>() {
            }.getType());
            return spans != null ? spans : Collections.<TraceSpan>emptyList();
        } catch (Exception e) {
            LogUtil.error(e.getMessage(), e);
            return Collections.emptyList();
        }
    }

    public void setExtractDataTraceSpans(List<TraceSpan> extractDataTraceSpans) {
        this.extractDataTraceSpans = extractDataTraceSpans;
    }

    /**
     * The base type never reports a metadata change; subclasses override this to compare
     * structure.
     */
    public boolean isMetaChanged(AbstractDataSource dataSource) throws AbstractDataSourceException {
        return false;
    }

    /**
     * The spans file is written before encoding so that its name appears in the JSON produced
     * here. If the write fails, the error is only logged and the JSON carries no file name, so the
     * spans cannot be reloaded after decoding.
     */
    public String toJson() {
        if (extractDataTraceSpansFile == null) {
            //把extractDataTraceSpans放到文件中，下次解析的时候从文件读取
            IQingFile qingFile = FileFactory.newTempFile(QingTempFileType.DS_CACHE);
            try {
                qingFile.write(new IWriteCall() {
                    @Override
                    public void call(OutputStream outputStream) throws IOException {
                        InputStream inputStream = new ByteArrayInputStream(
                                JsonUtil.encodeToString(extractDataTraceSpans).getBytes(StandardCharsets.UTF_8));
                        IOUtil.copy(inputStream, outputStream);
                    }
                }, true);
                extractDataTraceSpansFile = qingFile.getName();
            } catch (IOException e) {
                LogUtil.error(e.getMessage(), e);
            }
        }
        return JsonUtil.encodeToString(this);
    }

    @Override
    public AbstractDataSource fromJson(String json) {
        // Decodes through the shared parser, so the result is the subclass chosen by the
        // registered AbstractDataSource decoder.
        return JsonUtil.decodeFromString(customJsonParser, json, AbstractDataSource.class);
    }

    public static abstract class AbstractDataSourceJsonDecoder extends JsonUtil.AbstractJsonDecoder<AbstractDataSource> {
        @Override
        protected AbstractDataSource decode(Json json) {
            // Checks run in order and the first match wins. JSON with fileName becomes a
            // FormDataSource even if it also has boxXMLModelFile. JSON with boxXMLModelFile plus
            // both formId and boxId becomes a NocodeCardDataSource. JSON with boxXMLModelFile and
            // reportDataSourceTag matches none of these and reaches doOtherDecode.
            if (json.hasAttr("fileName")) {
                return (AbstractDataSource) fromJson(json, FormDataSource.class);
            } else if (json.hasAttr("boxXMLModelFile") && json.hasAttr("formId")) {
                return (AbstractDataSource) fromJson(json, NocodeCardDataSource.class);
            } else if (json.hasAttr("boxXMLModelFile") && json.hasAttr("boxId")) {
                return (AbstractDataSource) fromJson(json, BoxDataSource.class);
            } else if (json.hasAttr("boxXMLModelFile") && !json.hasAttr("reportDataSourceTag")) {
                return (AbstractDataSource) fromJson(json, ThemeDataSource.class);
            } else {
                return doOtherDecode(json);
            }
        }

        /**
         * Hook for JSON that matches none of the attribute rules.
         */
        protected abstract AbstractDataSource doOtherDecode(Json json);
    }


    public static class DefaultDataSourceJsonDecoder extends AbstractDataSourceJsonDecoder {
        @Override
        protected AbstractDataSource doOtherDecode(Json json) {
            // Unmatched JSON is an error here, so decoding a report source needs a decoder whose
            // doOtherDecode handles it.
            throw new RuntimeException("Unknown AbstractDataSource.");
        }
    }

    private static class AbstractQingFileTypeJsonDecoder extends JsonUtil.AbstractJsonDecoder<AbstractQingFileType> {
        @Override
        protected AbstractQingFileType decode(Json json) {
            // Expects a numeric typeIndex attribute; a non-numeric value makes parseInt throw
            // NumberFormatException.
            return FileTypeUtil.getInstanceByTypeIndex(Integer.parseInt(json.getAttrValue("typeIndex")));
        }
    }

}
