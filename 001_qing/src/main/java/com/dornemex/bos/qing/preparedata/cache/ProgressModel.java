/*
 * Tracks a data preparation job's progress as a session-cacheable object that is serialized to
 * JSON and keyed by its tag under a fixed prefix. Progress runs at two levels: an entity counter
 * against totalEntity, and a row counter against totalRows that finishOneEntity resets for each
 * next entity. A job ends through one of the finish methods, which record an optional error wrap
 * and set the finished flag. createShareModel and copyProgessToModel carry progress between
 * instances, so a second cached model can mirror this one.
 */
package com.dornemex.bos.qing.preparedata.cache;

import com.dornemex.bos.qing.common.cache.ISessionCacheable;
import com.dornemex.bos.qing.common.exception.AbstractQingException;
import com.dornemex.bos.qing.data.exception.entity.NoEntityPermissionException;
import com.dornemex.bos.qing.response.ResponseErrorWrap;
import com.dornemex.bos.qing.util.JsonUtil;
import com.dornemex.bos.qing.util.LogUtil;

public class ProgressModel implements ISessionCacheable {
    /**
     * Prefix of every cache key; getCacheKey("abc") gives "Qing.Prepare.Progress.abc".
     */
    private static String KEY = "Qing.Prepare.Progress.";

    private String sessionId;
    private String clientID;
    private String clallID;
    private long orderID;
    private String tag;
    private String timeStamp = "0";
    private boolean needDealProgress;
    private String shareTag;

    // 总结构
    private long totalEntity = -1;
    private long currentEntity = 1; // 当前实体展示的

    // 实体数据结构
    private long totalRows = -1;
    private long dealRows = 0;

    private boolean metaChanged = false; // 元数据是否被修改了

    private ResponseErrorWrap errorWrap = null;
    private String subMessage;
    private int subCode;

    private boolean isFinished = false;
    private boolean asynResult = false; // 返回结果是否是异步返回
    
    public String getSessionId() {
        return sessionId;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    public String getClientID() {
        return this.clientID;
    }

    public void setClientID(String clientID) {
        this.clientID = clientID;
    }

    public String getClallID() {
        return this.clallID;
    }

    public void setClallID(String clallID) {
        this.clallID = clallID;
    }

    public long getOrderID() {
        return this.orderID;
    }

    public void setOrderID(long orderID) {
        this.orderID = orderID;
    }

    public String getTag() {
        return this.tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }
    
    public void setShareTag(String shareTag) {
        this.shareTag = shareTag;
    }
    
    public String getShareTag() {
        return this.shareTag;
    }

    /**
     * Long.parseLong throws NumberFormatException if setTimeStamp stored null or a non-numeric
     * string.
     */
    public long getTimeStamp() {
        return Long.parseLong(this.timeStamp);
    }

    public void setTimeStamp(String timeStamp) {
        this.timeStamp = timeStamp;
    }

    public boolean isNeedDealProgress() {
        return this.needDealProgress;
    }

    public void setNeedDealProgresss(boolean needDealProgress) {
        this.needDealProgress = needDealProgress;
    }

    public long getTotalEntity() {
        return this.totalEntity;
    }

    public void setTotalEntity(long totalEntity) {
        this.totalEntity = totalEntity;
    }

    public void setCurrentEntity(long currentEntity) {
        this.currentEntity = currentEntity;
    }

    public long getTotalRows() {
        return this.totalRows;
    }

    public void setTotalRows(long totalRows) {
        this.totalRows = totalRows;
    }

    public long getDealRows() {
        return this.dealRows;
    }

    public void setDealRows(long dealRows) {
        this.dealRows = dealRows;
    }

    public void setMetaChanged(boolean metaChanged) {
        this.metaChanged = metaChanged;
    }

    public boolean isMetaChanged() {
        return metaChanged;
    }

    public String getSubMessage() {
        return subMessage;
    }

    public int getSubCode() {
        return subCode;
    }

    /**
     * Advances to the next entity without passing totalEntity: with totalEntity 3, currentEntity 3
     * becomes 4 and is clamped back to 3. While totalEntity is still -1, the clamp sets
     * currentEntity to -1. The row counters are reset so that the next entity's rows start from
     * zero.
     */
    public void finishOneEntity() {
        this.currentEntity += 1;
        if (this.currentEntity > this.totalEntity) {
            this.currentEntity = this.totalEntity;
        }
        this.dealRows = 0;
        this.totalRows = -1;
    }

    /**
     * A null exception ends the job successfully. A NoEntityPermissionException is wrapped like
     * any other error but is not logged; every other exception is logged first. subMessage and
     * subCode are left unchanged here.
     */
    public void finish(AbstractQingException exception) {
        if (exception != null) {
            if (!(exception instanceof NoEntityPermissionException)) {
                LogUtil.error(exception.getMessage(), exception);
            }
            this.errorWrap = warpException(exception);
        }
        this.isFinished = true;
    }

    /**
     * Unlike the exception overload, this stores the sub-message and sub-code themselves, as well
     * as an error wrap built from them.
     */
    public void finish(String errorSubMessage, int errorSubCode) {
        ResponseErrorWrap responseErrorWrap = warpException(errorSubCode, errorSubMessage);
        this.errorWrap = responseErrorWrap;
        this.subMessage = errorSubMessage;
        this.subCode = errorSubCode;
        this.isFinished = true;
    }

    /**
     * Rebuilds a plain AbstractQingException from the wrap's message and code, so the original
     * exception subclass is not returned. Returns null when no error was recorded.
     */
    public AbstractQingException getException() {
        if(this.errorWrap != null) {
            return new AbstractQingException(this.errorWrap.getErrorMessage(),this.errorWrap.getErrorCode());
        }
        return null;
    }
    
    public boolean isFinished() {
        return this.isFinished;
    }

    public ResponseErrorWrap getErrorWrap() {
        return errorWrap;
    }



    public void setAsynResult(boolean asynResult) {
        this.asynResult = asynResult;
    }

    public boolean isAsynResult() {
        return asynResult;
    }

    /**
     * Builds the model that is cached under shareTag: its tag is this model's shareTag, and it
     * takes the timestamp and all progress counters but none of the finish or error state.
     */
    public ProgressModel createShareModel() {
        ProgressModel shareModel = new ProgressModel();
        shareModel.setTag(this.shareTag);
        shareModel.setTimeStamp(this.timeStamp);

        shareModel.setTotalEntity(this.totalEntity);
        shareModel.setCurrentEntity(this.currentEntity);

        shareModel.setTotalRows(this.totalRows);
        shareModel.setDealRows(this.dealRows);
        shareModel.setMetaChanged(this.metaChanged);
        return shareModel;
    }

    /**
     * Copies progress plus the finish flag and error details into another model, leaving that
     * model's tag, timestamp and ids alone; the error wrap is shared by reference.
     */
    public void copyProgessToModel(ProgressModel other) {
        other.setTotalEntity(this.totalEntity);
        other.setCurrentEntity(this.currentEntity);
        other.setTotalRows(this.totalRows);
        other.setDealRows(this.dealRows);
        other.setMetaChanged(this.metaChanged);
        other.isFinished = this.isFinished;
        other.subCode = this.subCode;
        other.subMessage = this.subMessage;
        other.errorWrap = this.errorWrap;
    }

    private ResponseErrorWrap warpException(AbstractQingException exception) {
        ResponseErrorWrap responseErrorWrap = new ResponseErrorWrap(exception);
        return responseErrorWrap;
    }

    private ResponseErrorWrap warpException(int code, String message) {
        ResponseErrorWrap responseErrorWrap = new ResponseErrorWrap(code, message);
        return responseErrorWrap;
    }

    public static String getCacheKey(String tag) {
        return KEY + tag;
    }

    /**
     * Built from the raw timestamp string, e.g. timestamp "42" gives "ExtractData42".
     */
    public String getChannel() {
        return "ExtractData" + this.timeStamp;
    }

    public String getCacheKey() {
        return getCacheKey(this.tag);
    }

    @Override
    public ISessionCacheable fromJson(String json) {
        return (ISessionCacheable) JsonUtil.decodeFromString(json, ProgressModel.class);
    }

    public String toJson() {
        return JsonUtil.encodeToString(this);
    }

    public int getTimeoutSeconds() {
        return 60 * 6;
    }
}
