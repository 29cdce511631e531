package com.dornemex.bos.qing.oplog;

/**
 * The texts of one operation-log entry kind: the folder it names, its scene and its parameter
 * template.
 */
public interface IOpLogConstant {

    String getDirDesc();

    String getLogScene();

    String getParamsDesc();
}
