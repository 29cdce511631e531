/*
 * Holds one user's desktop resource counts (subjects, dsb, publish items and push configs) along
 * with a total and a display label, and flattens them into a string map through toMap. The total
 * is stored as it is set and is not computed from the other counts.
 */
package com.dornemex.bos.qing.manage.resourcestatistics.model;

import com.dornemex.bos.qing.util.StringUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * 一个用户的桌面资源信息
 */
public class StatisticsVO {

    private String userId;
    private int subjectNum;
    private int dsbNum;
    private int publishNum;
    private int pushConfigNum;
    /**
     * Set by the caller; no getter or setter checks it against the sum of the other counts.
     */
    private int total;
    private String userAndName;

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public int getSubjectNum() {
        return subjectNum;
    }


    public void setSubjectNum(int subjectNum) {
        this.subjectNum = subjectNum;
    }

    public int getDsbNum() {
        return dsbNum;
    }

    public void setDsbNum(int dsbNum) {
        this.dsbNum = dsbNum;
    }

    public int getPublishNum() {
        return publishNum;
    }

    public void setPublishNum(int publishNum) {
        this.publishNum = publishNum;
    }

    public int getPushConfigNum() {
        return pushConfigNum;
    }

    public void setPushConfigNum(int pushConfigNum) {
        this.pushConfigNum = pushConfigNum;
    }

    public int getTotal() {
        return total;
    }

    public void setTotal(int total) {
        this.total = total;
    }

    public String getUserAndName() {
        return userAndName;
    }

    public void setUserAndName(String userAndName) {
        this.userAndName = userAndName;
    }


    /**
     * Builds a fresh map on each call with all seven keys. Numbers become decimal text through
     * String.valueOf, so a count of 0 is stored as "0".
     */
    public Map<String,String> toMap(){
        Map<String,String> map = new HashMap<String, String>();
        // userId goes in as it stands, so the map holds whatever was set, including null, since
        // HashMap accepts null values.
        map.put("userId",this.getUserId());
        // When userAndName fails the isNotEmpty check, a single space is stored instead, so the
        // userAndName key always has a value.
        if(StringUtils.isNotEmpty(this.userAndName)){
            map.put("userAndName",this.getUserAndName());
        }else {
            map.put("userAndName"," ");
        }
        map.put("subjectNum",String.valueOf(this.getSubjectNum()));
        map.put("dsbNum",String.valueOf(this.getDsbNum()));
        map.put("publishNum",String.valueOf(this.getPublishNum()));
        map.put("pushConfigNum",String.valueOf(this.getPushConfigNum()));
        map.put("total",String.valueOf(this.getTotal()));
        return map;
    }

}
