/*
 * Holds integer error codes for the lightweight-app, messaging and scheduled-push features. Each
 * code is PREFIX plus an offset, so EXECUTE_SQL_ERROR is 4300101 and LAPP_YZJPUSH_ALL_ERROR is
 * 4300115. They are compile-time constants, so classes that use them keep the inlined values until
 * recompiled.
 */
package com.dornemex.bos.qing.publish.target.lapp.exception;

/**
 * 轻应用、云之家、微信相关异常
 */
public class ErrorCode {
    /**
     * Shared base for every code here, so changing it shifts all of them.
     */
    private final static int PREFIX = 4300000;
	/**
	 * Evaluates to 4300999, apart from the sequential 101 to 115 block.
	 */
	public final static int LAPP_YZJPUSH_ERROR = PREFIX + 999;
    // 执行sql语句出错
    public final static int EXECUTE_SQL_ERROR = PREFIX + 101;
    // 云之家定时推送出错
    public final static int YZJ_SCHEDULE_ERROR = PREFIX + 102;
    // 发送消息出错
    public final static int SEND_MESSAGE_ERROR = PREFIX + 103;
    // 发送请求出错
    public final static int FAILED_TO_SEND_REQUEST = PREFIX + 104;
    // 获取服务url出错
    public final static int FAILED_TO_GET_SERVICE_URL = PREFIX + 105;
    // 连接远程网络出错
    public final static int FAILED_TO_CONNECT_TO_NETWORK = PREFIX + 106;
    // 未知的推送方式
    public final static int UNKNOW_PUSH_TARGET = PREFIX + 107;
    // 推送时间不够
    public final static int SCHEDULE_TIME_NO_ENOUGH = PREFIX + 108;
    // 推送的配置信息未找到
    public final static int PUSH_CONFIG_NOT_FOUND = PREFIX + 109;
    // 网络错误
    public final static int NETWORK_ERROR = PREFIX + 110;
    // oos的配置未成功导致的异常
    public final static int OOS_CONFIG_NOT_FOUND = PREFIX + 111;
    // 预警规则的周期和定时推送规则中的周期不一致
    public final static int LAPP_WARNINGRULE_UNMATCHED = PREFIX + 112;
    // 轻应用定时推送用户ID不存在
    public final static int LAPP_USER_ID_NOT_FOUND = PREFIX + 113;
    // 轻应用-云之家部分发送异常
    public final static int LAPP_YZJPUSH_PART_ERROR = PREFIX + 114;
    // 轻应用-云之家全部发送异常
    public final static int LAPP_YZJPUSH_ALL_ERROR = PREFIX + 115;
}
