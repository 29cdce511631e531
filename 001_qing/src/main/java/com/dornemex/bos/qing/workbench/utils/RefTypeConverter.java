/*
 * Maps publishing settings to reference types, and reference types to handler types. getRefType
 * turns a publish target code and a source type string into a RefTypeEnum, and intoRefHandlerType
 * collapses that onto one of the qing, dashboard, rpt or metric handlers.
 */
package com.dornemex.bos.qing.workbench.utils;

import com.dornemex.bos.qing.common.exception.AbstractQingException;
import com.dornemex.bos.qing.workbench.exception.UnsupportedRefHandlerTypeException;
import com.dornemex.bos.qing.workbench.model.RefHandlerType;
import com.dornemex.bos.qing.workbench.model.RefTypeEnum;

public class RefTypeConverter {
	/**
	 * 引用形式转处理形式，确保所有非在线式的引用形式都能在handlerType里面找到对应的类型
	 * */
	public static RefHandlerType intoRefHandlerType(RefTypeEnum refType) throws AbstractQingException {
		// Any enum value without a case falls to default and throws. A null refType fails in the
		// switch itself with NullPointerException.
		switch (refType) {
			case subject:
			case card:
			case qingcenter_qing:
            case appmenu_qing:
				return RefHandlerType.qing;
			case card_dsb:
			case qingcenter_dsb:
            case appmenu_dsb:
				return RefHandlerType.dashboard;
			case qingcenter_rpt:
            case appmenu_rpt:
				return RefHandlerType.rpt;
            case metric_library:
                return RefHandlerType.metric;
			default:
				throw new UnsupportedRefHandlerTypeException(); 
		}
	}

    /**
     * 根据发布形式和发布场景，获取对应的引用形式
     */
    public static RefTypeEnum getRefType(int publishTargetType, String publishSourceType){
		// Only target codes 0, 1 and 5 are examined; any other code returns card. "report" and
		// "extreport" give the rpt variants, and "dashboard" gives the dsb variants. Code 5 has no
		// report branch, so (5, "report") gives card, which intoRefHandlerType maps to qing.
		switch (publishTargetType) {
		// 应用菜单
		case 0:
			if("report".equals(publishSourceType) || "extreport".equals(publishSourceType)) {
				return RefTypeEnum.appmenu_rpt;
			} else if("dashboard".equals(publishSourceType)) {
				return RefTypeEnum.appmenu_dsb;
			} else {
				return RefTypeEnum.appmenu_qing;
			}
		// 轻分析中心
		case 1:
			if("report".equals(publishSourceType) || "extreport".equals(publishSourceType)) {
				return RefTypeEnum.qingcenter_rpt;
			} else if("dashboard".equals(publishSourceType)) {
				return RefTypeEnum.qingcenter_dsb;
			} else {
				return RefTypeEnum.qingcenter_qing;
			}
		// 卡片
		case 5:
			if("dashboard".equals(publishSourceType)) {
				return RefTypeEnum.card_dsb;
			} else {
				return RefTypeEnum.card;
			}
		default:
			return RefTypeEnum.card;
		}
    }
}
