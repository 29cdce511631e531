/*
 * Enumerates directory descriptions for map operation log entries, each a multi-language text
 * whose default may hold $param placeholders. Callers can attach a log scene and a parameter
 * template from the two sibling enums.
 */
package com.dornemex.bos.qing.map.oplog;

import com.dornemex.bos.qing.common.i18n.Messages;
import com.dornemex.bos.qing.common.i18n.model.MultiLangEnumBridge;
import com.dornemex.bos.qing.oplog.IOpLogConstant;

public enum MapOpLog implements IOpLogConstant {
    EMPTY_DIR(new MultiLangEnumBridge(
            "emptyDir", "",
            Messages.ProjectName.QING_THEME
    )),
    MAP_DIR(new MultiLangEnumBridge(
            "mapDir", "（地图库分类“$param”）",
            Messages.ProjectName.QING_THEME
    )),
    MAPS_DIR(new MultiLangEnumBridge(
            "mapsDir", "（地图库分类“$param”）等$param项",
            Messages.ProjectName.QING_THEME
    ));

    private MultiLangEnumBridge dirDesc;
    private MapOpLogScene logScene;
    private MapOpLogParam paramsDesc;

    MapOpLog(MultiLangEnumBridge dirDesc) {
        this.dirDesc = dirDesc;
        this.paramsDesc = MapOpLogParam.SINGLE_PARAM;
    }

    public String getDirDesc() {
        return this.dirDesc.getMLS();
    }

    /**
     * Each enum constant is a single shared instance, so a scene or template set here is seen by
     * every later user of that constant.
     */
    public void setLogScene(MapOpLogScene logScene) {
        this.logScene = logScene;
    }

    /**
     * Throws NullPointerException until setLogScene has been called, because logScene has no
     * default.
     */
    public String getLogScene() {
        return this.logScene.getValue();
    }

    public void setParamsDesc(MapOpLogParam paramsDesc) {
        this.paramsDesc = paramsDesc;
    }

    public String getParamsDesc() {
        return this.paramsDesc.getValue();
    }
}
