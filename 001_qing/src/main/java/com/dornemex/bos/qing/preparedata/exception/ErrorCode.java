/*
 * Integer error codes for data preparation, built in blocks from PREFIX 2100000. DEVICE_NO_SPACE
 * is PREFIX + 1, subject errors start at PREFIX + 1000, the form API code is PREFIX + 2000 and
 * published-report errors start at PREFIX + 3000. Each block adds a small offset to its base.
 * DSB_NOT_FOUND and NO_QING_MODELER_LICENSE are written as literals instead of being derived from
 * PREFIX.
 */
package com.dornemex.bos.qing.preparedata.exception;

public class ErrorCode {
    /**
     * Base of the derived codes; changing it moves every code computed from it, but not the
     * literal ones.
     */
    public static final int PREFIX = 2100000;
    /**
     * A fixed code of its own, 2199000, not computed from PREFIX.
     */
    public static final int PREPAREDATA = 2199000;
    public static final int DEVICE_NO_SPACE = PREFIX + 1;

    /**
     * subject prepareData异常
     */
    public static final int SUBJECT_EXCEPTION = PREFIX + 1000;
    /**
     * Subject codes count up from SUBJECT_EXCEPTION + 1 and use each offset once. For example,
     * SUBJECT_NOT_FOUND is 2101000 + 1 = 2101001 and SUBJECT_SUPER_QUERY_OWNER_MISS_TABLE is
     * 2101024, so a new code takes the next free offset.
     */
    public static final int SUBJECT_NOT_FOUND = SUBJECT_EXCEPTION + 1;
    public static final int SUBJECT_MODEL_NOT_DEFINED_OWNER = SUBJECT_EXCEPTION + 2;
    public static final int SUBJECT_MODEL_NOT_DEFINED = SUBJECT_EXCEPTION + 3;
    public static final int SUBJECT_MODEL_NO_ENTITY_OWNER = SUBJECT_EXCEPTION + 4;
    public static final int SUBJECT_MODEL_NO_ENTITY = SUBJECT_EXCEPTION + 5;
    public static final int SUBJECT_ENTITY_NO_PERMISSION = SUBJECT_EXCEPTION + 6;
    public static final int SUBJECT_MODEL_EXCUTE = SUBJECT_EXCEPTION + 7;
    public static final int SUBJECT_MODEL_NO_PARSE = SUBJECT_EXCEPTION + 8;
    public static final int SUBJECT_DATA_SOURCE = SUBJECT_EXCEPTION + 9;
    /**
     * Sits in the subject block, so its value is 2101010.
     */
    public static final int FILE_SIZE_LIMIT = SUBJECT_EXCEPTION + 10;
    public static final int SUBJECT_DATA_SOURCE_DB_CONN_FAIL = SUBJECT_EXCEPTION + 11;
    
    /**
     * 当前数据源没有数据中心云分析的权限
     */
    public static final int SUBJECT_DBCENTER_NO_PERMISSION = SUBJECT_EXCEPTION + 12;
    public static final int SUBJECT_MODEL_ENTITY_DESTROYED = SUBJECT_EXCEPTION + 13;
    public static final int SUBJECT_MODEL_ENTITY_DESTROYED_OWNER = SUBJECT_EXCEPTION + 14;
    
    /**
     * 数据源创建人没有数据中心云分析的权限
     */
    public static final int SUBJECT_DBCENTER_OWNER_NO_PERMISSION = SUBJECT_EXCEPTION + 15;
    
    /**
     * 主题/仪表板有Mysql数据源的数据集一次性查询的表数大于61个
     */
    public static final int SUBJECT_ENTITY_MYSQL_MORE_THAN_61_TABLE = SUBJECT_EXCEPTION + 16;
    
    /**
     * Also in the subject block: 2101017.
     */
    public static final int TIMING_PUSH_ENCRYPTED_LICENSE_ERROR = SUBJECT_EXCEPTION + 17;
    
    /**
     * 数据集类型不支持轻分析切换
     */
    public static final int SUBJECT_ENTITY_NOT_SUPPORT_QINGANALYSIS = SUBJECT_EXCEPTION + 18;
    
    /**
     * 当前数据源没有旧版数据源的权限
     */
    public static final int SUBJECT_DPP_NO_PERMISSION = SUBJECT_EXCEPTION + 19;
    
    /**
     * 数据源创建者没有旧版数据源的权限
     */
    public static final int SUBJECT_DPP_OWNER_NO_PERMISSION = SUBJECT_EXCEPTION + 20;
    
    /**
     * 终端用户不存在的报表，超级查询
     */
    public static final int SUBJECT_SUPER_QUERY_MISS_TABLE = SUBJECT_EXCEPTION + 21;
    
    /**
     * 终端用户没有登录库权限， 超级查询
     */
    public static final int SUBJECT_SUPER_QUERY_NO_SCHEMA_PERM = SUBJECT_EXCEPTION + 22;
    
    /**
     * 终端用户授权登录库失败
     */
    public static final int SUBJECT_SUPER_QUERY_NO_SCHEMA_AUTH = SUBJECT_EXCEPTION + 23;
    
    /**
     * user admin， 报表被删除或不存在。
     */
    public static final int SUBJECT_SUPER_QUERY_OWNER_MISS_TABLE = SUBJECT_EXCEPTION + 24;

    /**
     * 表单api调用异常。
     */
    public static final int FORM_API_CALL = PREFIX + 2000;


    /*
     * 已发布报表异常
     */
    public static final int PUBLISHED_EXCEPTION = PREFIX + 3000;
    /**
     * Published-report codes: this one is 2103001 and the next is 2103002.
     */
    public static final int PUBLISHED_NOT_EXIST = PUBLISHED_EXCEPTION + 1;
    public static final int PUBLISHED_PUBLISH_DSB_REF_PUBLISH_NOT_EXIST = PUBLISHED_EXCEPTION + 2;

    /**
     * Written as a literal; it equals PREFIX + 6001.
     */
    public static final int DSB_NOT_FOUND = 2106001;

    /**
     * 没有 QingModeler 套件的 license
     */
    public static final int NO_QING_MODELER_LICENSE = 21000008;

}
