/*
 * Holds the string keys and flags shared by the dashboard model code: the dashboard unique-id
 * attribute name, the design-scene group, the model folder, two parallel key sets for reference
 * records, and two integer sync directions.
 */
package com.dornemex.bos.qing.dashboard.model;

public class Constant {
    //看板唯一标识
    public static final String DASHBOARD_UNIQUE_ID = "dashboardUniqueId";
    //看板设计场景分组名
    public static final String DASHBOARD_GROUP_ID = "theme-dashboard-design-scene";
    //看板文件夹名/看板模型文件夹名
    public static final String MODEL = "model";

    /**
     * The capitalised F-prefixed names pair with the camel-case keys further down (FUID with uid,
     * FRefToId with refToId, FDsbId with dsbId and so on), giving two naming styles for the same
     * reference fields.
     */
    public static final String FID = "FID";
    public static final String FUID = "FUID";//dashboard/widget uuid
    public static final String FREFTOID = "FRefToId";//上层dashboard/widget uuid
    public static final String FREFTYPE  = "FRefType";//上层引用类型
    public static final String FFULLPATH = "FFullPath";//上层的fullPath
    public static final String FDSBID = "FDsbId";//数据集id

    public static final String DSBID = "dsbId";//数据集id
    public static final String FILEKEY = "fileKey"; //当前模型的fileKey

    public static final String WIDGET_SOURCE_PATH = "widgetSourcePath";//小部件来源

    public static final String UID = "uid";
    public static final String REFTOID = "refToId";//上层dashboard/widget uuid/数据集
    public static final String REFTYPE = "refType";//上层引用类型
    public static final String FULLPATH = "fullPath";//上层的fullPath
    public static final String OUTSIDE_REF = "outSideRef";//看板中的外引

    public static final int SYNC_PUB_TO_DSB = 0;//0-画布到模型
    public static final int SYNC_TP_TO_DSB = 1;//1-模型到画布
}
