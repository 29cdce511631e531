package com.dornemex.bos.qing.workbench.exception;

/**
 * 数据工作室和仪表盘系统错误码
 *
 */
class ErrorCode {

    /**
     * 不支持的图形公布类型
     */
    public final static int UNSUPPORTED_PUBLISH_TYPE = 1011001;

    /**
     * 数据工作室&仪表盘文件解析发现语法错误
     */
    public final static int WORKBENCH_PARSE_ERROR = 1011002;

    /**
     * 工作室不允许重名
     */
    public final static int WORKBENCH_DUPLICATE_NAME = 1011003;

    /**
     * 工作室不存在&被移除
     */
    public final static int WORKBENCH_NOT_FOUND = 1011004;

    /**
     * 无工作室执行权限
     */
    public final static int WORKBENCH_NOT_PERMISSION = 1011005;

    /**
     * 仪表盘系统错误
     */
    public final static int WORKBENCH_ERROR = 1011008;
    
    /**
     * 不支持的数据类型
     */
    public final static int UNSUPPORTED_REFHANDLER_TYPE = 1011009;
    
    /**
     * 引用项扩展信息解析异常
     */
    public final static int PERSISTENT_REFEXT_PARSE_ERROR = 1011010;

    /**
     * 引用数据源异常
     */
    public final static int REFERENCE_DATASOURCE_ERROR = 1011012;

    /**
     * 引用的模型数据源已删除
     */
    public final static int REFERENCE_SCHEMA_NOT_EXIST = 1011013;
    
    /**
     * 禁止用户删除最后一个工作室、仪表盘
     */
    public final static int DISABLE_DELETE_LAST_WORKBENCH = 1011014;
    
    /**
     * 超过了租户可允许创建工作室的最大数量
     */
    public final static int OVER_CREATE_WORKBENCH_COUNT = 1011015;
    
    /**
     * 未找到发布对象
     */
    public final static int NOT_FOUNDD_PUBLISH_TARGET = 1011016 ;

    /**
     * 未找到主题（文件夹）
     */
    public final static int NOT_FOUND_THEME = 1011017;

    /**
     * 主题（文件夹）未定义主题模型
     */
    public final static int NOT_DEFINED_SUBJECT_MODEL = 1011018;
}
