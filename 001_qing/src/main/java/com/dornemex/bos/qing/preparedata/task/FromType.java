/*
 * Names the entry points that can start a data preparation, with a persisted form that is the
 * constant's name.
 */
package com.dornemex.bos.qing.preparedata.task;

/**
 * 用于标示数据准备的入口
 * 
 */
public enum FromType {

	// 由主题发起的数据抽取
    subject,
    // 由bill发起的数据抽取
    bill,
    // 由box发起的数据抽取
    box,
    // 由publish发起的数据抽取
    publish,
    // 由dsbRef发起的数据抽取
    dsbRef,
    // 定时邮件推送发起的数据抽取
    timingPushEmail,
    // 定时robot推送发起的数据抽取
    timingPushRobot,
    // 由nocodeCard发起的数据抽取
    nocodeCard;

    public String toPersistance() {
        return name();
    }

    /**
     * Matches the exact, case-sensitive name, and returns null for an unknown or null name.
     */
    public static FromType fromPersistance(String name) {
        for (FromType enm : values()) {
            if (enm.toPersistance().equals(name)) {
                return enm;
            }
        }
        return null;
    }
}
