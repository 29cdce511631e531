/*
 * Builds the detail view of a data-preparation schedule message: the message's biz id is used as a
 * theme ID to fill a ScheduleExecuteVO with the theme's name, ID and group path, while sender,
 * execute state and send time come from the message itself. The result is wrapped in a
 * PreparedateMessageVO and finished by the inherited setBaseMessageVo. The ThemeDomain used for
 * the lookup is built lazily from the inherited context and dbExcuter.
 */
package com.dornemex.bos.qing.subject.domain;

import com.dornemex.bos.qing.common.context.QingContext;
import com.dornemex.bos.qing.common.dao.IDBExcuter;
import com.dornemex.bos.qing.common.dao.ITransactionManagement;
import com.dornemex.bos.qing.common.exception.AbstractQingIntegratedException;
import com.dornemex.bos.qing.common.strategy.CustomStrategyRegistrar;
import com.dornemex.bos.qing.common.strategy.integrated.IIntegratedHelperStrategy;
import com.dornemex.bos.qing.manage.domain.ThemeDomain;
import com.dornemex.bos.qing.manage.model.ThemePO;
import com.dornemex.bos.qing.message.domain.AbstractMessageDomain;
import com.dornemex.bos.qing.message.model.po.MessagePO;
import com.dornemex.bos.qing.message.model.vo.AbstractMessageDetailVO;
import com.dornemex.bos.qing.schedule.model.ScheduleExecuteVO;
import com.dornemex.bos.qing.subject.model.PreparedateMessageVO;

import java.sql.SQLException;
import java.util.Date;

public class DataExtractorMessageDomain extends AbstractMessageDomain {
	private ThemeDomain themeDomain;
	public DataExtractorMessageDomain(QingContext context, IDBExcuter dbExcuter, ITransactionManagement tx) {
		super(context, dbExcuter, tx);
	}
	/**
	 * Built on the first call and reused by later queries on the same instance.
	 */
	private ThemeDomain getThemeDomain() {
		if (themeDomain == null) {
			themeDomain = new ThemeDomain(context, dbExcuter);
		}
		return themeDomain;
	}
	@Override
	public AbstractMessageDetailVO queryMessageDetailById(MessagePO messagePO, String userId)
			throws AbstractQingIntegratedException, SQLException {
		PreparedateMessageVO messageVO = new PreparedateMessageVO();
		ScheduleExecuteVO scheduleExecuteVO = new ScheduleExecuteVO();
		ThemePO themePO = getThemeDomain().getThemeByID(messagePO.getBizId());
		// A missing theme leaves name, source ID and path unset, but the detail is still returned.
		if (themePO != null) {
			scheduleExecuteVO.setSourceName(themePO.getThemeName());
			scheduleExecuteVO.setSourceId(themePO.getThemeID());
			// Group name and theme name are joined by a slash, e.g. group "Sales" and theme
			// "Monthly" give "Sales/Monthly".
			scheduleExecuteVO.setSourcePathName(themePO.getThemeGroupName()+"/"+themePO.getThemeName());
		}
		
		scheduleExecuteVO.setId(messagePO.getBizId());
		scheduleExecuteVO.setUserId(messagePO.getSenderId());
		// bizType must be a numeric string, e.g. "2" becomes 2; a non-numeric value throws
		// NumberFormatException.
		scheduleExecuteVO.setExecuteState(Integer.parseInt(messagePO.getBizType()));
		IIntegratedHelperStrategy IntegratedHelper = CustomStrategyRegistrar.getStrategy(IIntegratedHelperStrategy.class);
		// The send date must be non-null; its millisecond value is stored both raw and as text
		// formatted by the registered IIntegratedHelperStrategy.
		long executeTime = messagePO.getSendDate().getTime();
		scheduleExecuteVO.setExecuteTime(executeTime);
		String executeTimeFormat = IntegratedHelper.formatDateTime(new Date(executeTime));
		scheduleExecuteVO.setExecuteTimeFormat(executeTimeFormat);

		messageVO.setScheduleExecuteVO(scheduleExecuteVO);
		setBaseMessageVo(messageVO, messagePO, userId);
		return messageVO;
	}
}
