/*
 * Holds one entrance type as a plain string; the nested enum names the expected values.
 */
package com.dornemex.bos.qing.imexport.importer.qhf.model;

public class EntranceInfoVO {

    public enum EntranceTypeEnum {
        subject,
        embedded,
        publish,
        dsb
    }

    /**
     * 入口类型
     * @see EntranceTypeEnum
     */
    private String entranceType;

    public String getEntranceType() {
        return entranceType;
    }

    /**
     * Accepts any string, including null or a value outside the enum, since nothing here checks
     * it.
     */
    public void setEntranceType(String entranceType) {
        this.entranceType = entranceType;
    }
}
