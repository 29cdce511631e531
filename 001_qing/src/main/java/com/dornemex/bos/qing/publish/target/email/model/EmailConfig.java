/*
 * Holds one email-push configuration: its source, naming rule, schedule, sender and receivers, and
 * display values for listing. toPublishPO maps it onto a PublishPO marked as a timed push that
 * carries data. In that record the path field holds this config's id and the name is the subject
 * plus a timestamp. getPublishName adds the timestamp so that each push produces a differently
 * named publish instance.
 */
package com.dornemex.bos.qing.publish.target.email.model;

import com.dornemex.bos.qing.publish.model.PublishPO;
import com.dornemex.bos.qing.publish.model.PublishSourceEnum;
import com.dornemex.bos.qing.publish.util.PublishUtil;
import com.dornemex.bos.qing.schedule.model.Schedule;
import com.dornemex.bos.qing.util.DateUtils;

import java.util.Date;
import java.util.Map;

/**
 *  <PRE>
 *      邮件的发布对象
 *  </PRE>
 */
public class EmailConfig {

    private String id;

    private String userId;
    
    private String userName;

    private String tagId;
    
    /**
     * Only its accessors read or write it; toPublishPO does not use it.
     */
    private int schemaSourceType;

    /**
     * Copied onto the publish record, and savePublishInfo also uses it to pick the source domain.
     */
    private PublishSourceEnum publishSourceType;

    private String publishSourceName;

    private String publishSourceGroupName;
    
    /**
     * Read by getSubjectName to decide between a fixed, dated or serial subject.
     */
    private EmailNameRule nameRule;

    private Schedule schedule;
    
    private boolean scheduleSwitch;
    
    /**
     * savePublishInfo uses it to choose between permission type 2 (anonymous) and type 3.
     */
    private boolean isAnonymousView;
    
    /**
     * Defaults to true, so a config counts as permitted unless setHasPermission(false) is called.
     */
    private boolean isHasPermission = true;
    
    private boolean isSourceNameNotFound;
    
    private String senderId;
    
    private String receivers;
    
    /**
     * When passed to getSerialNum as the previous value, a null here starts the counter from the
     * rule's start value.
     */
    private Long serialNum;

    private String content;

    private Long createTime;
    
    /**
     * This class has only a setter for it.
     */
    private String createFormatTime;
    
    private Date updateTime;
    
    private String totalPushRecordSize;
    
    private Map<String, Integer> noOperValueMap;

    private String warningRuleName;

    private boolean warningRuleStatus;

    public Map<String, Integer> getNoOperValueMap() {
        return noOperValueMap;
    }

    public void setNoOperValueMap(Map<String, Integer> noOperValueMap) {
        this.noOperValueMap = noOperValueMap;
    }

    public String getTotalPushRecordSize() {
        return totalPushRecordSize;
    }

    public void setTotalPushRecordSize(String totalPushRecordSize) {
        this.totalPushRecordSize = totalPushRecordSize;
    }

    public String getPublishSourceGroupName() {
        return publishSourceGroupName;
    }

    public void setPublishSourceGroupName(String publishSourceGroupName) {
        this.publishSourceGroupName = publishSourceGroupName;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getTagId() {
        return tagId;
    }

    public void setTagId(String tagId) {
        this.tagId = tagId;
    }
    
    public int getSchemaSourceType() {
		return schemaSourceType;
	}

	public void setSchemaSourceType(int schemaSourceType) {
		this.schemaSourceType = schemaSourceType;
	}

	public PublishSourceEnum getPublishSourceType() {
        return publishSourceType;
    }

    public void setPublishSourceType(PublishSourceEnum publishSourceType) {
        this.publishSourceType = publishSourceType;
    }

    public String getPublishSourceName() {
        return publishSourceName;
    }

    public void setPublishSourceName(String publishSourceName) {
        this.publishSourceName = publishSourceName;
    }

    public EmailNameRule getNameRule() {
        return nameRule;
    }

    public void setNameRule(EmailNameRule nameRule) {
        this.nameRule = nameRule;
    }

    public Schedule getSchedule() {
        return schedule;
    }

    public void setSchedule(Schedule schedule) {
        this.schedule = schedule;
    }

    public String getSenderId() {
        return senderId;
    }

    public void setSenderId(String senderId) {
        this.senderId = senderId;
    }

    public String getReceivers() {
        return receivers;
    }

    public void setReceivers(String receivers) {
        this.receivers = receivers;
    }

    public Long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(Long createTime) {
        this.createTime = createTime;
    }
    
    public void setCreateFormatTime(String createFormatTime) {
		this.createFormatTime = createFormatTime;
	}

    public Date getUpdateTime() {
		return updateTime;
	}

	public void setUpdateTime(Date updateTime) {
		this.updateTime = updateTime;
	}
    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }
    public boolean getScheduleSwitch() {
		return scheduleSwitch;
	}

	public void setScheduleSwitch(boolean scheduleSwitch) {
		this.scheduleSwitch = scheduleSwitch;
	}

	public boolean isAnonymousView() {
		return isAnonymousView;
	}

	public void setAnonymousView(boolean isAnonymousView) {
		this.isAnonymousView = isAnonymousView;
	}
    public Long getSerialNum() {
        return serialNum;
    }

    public void setSerialNum(Long serialNum) {
        this.serialNum = serialNum;
    }
    
    public boolean isHasPermission() {
		return isHasPermission;
	}

	public void setHasPermission(boolean isHasPermission) {
		this.isHasPermission = isHasPermission;
	}

	public boolean isSourceNameNotFound() {
		return isSourceNameNotFound;
	}

	public void setSourceNameNotFound(boolean isSourceNameNotFound) {
		this.isSourceNameNotFound = isSourceNameNotFound;
	}

    public String getWarningRuleName() {
        return warningRuleName;
    }

    public void setWarningRuleName(String warningRuleName) {
        this.warningRuleName = warningRuleName;
    }

    public boolean getWarningRuleStatus() {
        return warningRuleStatus;
    }

    public void setWarningRuleStatus(boolean warningRuleStatus) {
        this.warningRuleStatus = warningRuleStatus;
    }
    
    /**
     * 转换为发布目标类型为邮件的发布信息
     * @return
     */
    public PublishPO toPublishPO(String publishId, String emailSubjectName) {
        // Fills a new PublishPO from this config. The id comes from the caller and the name comes
        // from the email subject.
        PublishPO publishInfo = new PublishPO();
        publishInfo.setId(publishId);
        publishInfo.setName(getPublishName(emailSubjectName));
        // The path carries the email config id rather than a file path, so readers of an email
        // publish's path get the config id.
        publishInfo.setPath(this.getId()); //path 传递邮件发布配置Id
        // The target type is the fixed value 6 for every record built here.
        publishInfo.setPublishTargetType(6);
        publishInfo.setPublishSourceType(this.getPublishSourceType());
        publishInfo.setCanAnalysis(false);
        publishInfo.setTagId(this.getTagId());
        publishInfo.setCreatorId(this.getUserId());
        publishInfo.setSchemaId("currentAnalysisState");

        // One Date object is used for both times, so the create time and update time are equal.
        Date date = new Date();
        publishInfo.setCreateTime(date);
        publishInfo.setUpdateTime(date);
        publishInfo.setCarryData(true); // 邮件定时推送默认携带数据
        publishInfo.setTimingPush(true); // 标记为定时推送

        // The parent path is set only when PublishUtil.isPublish accepts the tag id; otherwise it
        // is left unset.
        if (PublishUtil.isPublish(this.getTagId())) {
            publishInfo.setParentPublishIdFullPath(this.getTagId());
        }

        return publishInfo;
    }
    
    /**
     * Adds a millisecond timestamp: subject Sales gives Sales- followed by 17 digits in the form
     * yyyyMMddHHmmssSSS.
     */
    private String getPublishName(String emailSubjectName) {
        //名称后附加时间，使每次推送的发布实例名称不同
        return emailSubjectName +"-"+ DateUtils.getDate2Str("yyyyMMddHHmmssSSS", new Date());
    }
}
