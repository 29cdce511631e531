/*
 * Builds the detail view for a handover message. It loads the unread handover operation records
 * for the message's id through a HandOverDomain that is created on first use, and puts them in a
 * HandOverMessageDetailVO. The inherited setBaseMessageVo then fills in the common message fields.
 * If loading fails with a HandOverException, the error is logged and the detail is still returned,
 * with a null record list.
 */
package com.dornemex.bos.qing.manage.handover.domain;

import com.dornemex.bos.qing.common.context.QingContext;
import com.dornemex.bos.qing.common.dao.IDBExcuter;
import com.dornemex.bos.qing.common.dao.ITransactionManagement;
import com.dornemex.bos.qing.common.exception.AbstractQingIntegratedException;
import com.dornemex.bos.qing.handover.exception.HandOverException;
import com.dornemex.bos.qing.handover.model.HandOverMessageDetailVO;
import com.dornemex.bos.qing.handover.model.HandOverRecordOperationVO;
import com.dornemex.bos.qing.message.domain.AbstractMessageDomain;
import com.dornemex.bos.qing.message.model.po.MessagePO;
import com.dornemex.bos.qing.message.model.vo.AbstractMessageDetailVO;
import com.dornemex.bos.qing.util.LogUtil;

import java.sql.SQLException;
import java.util.List;

public class HandlerOverMessageDomain extends AbstractMessageDomain {
	private HandOverDomain handOverDomain;
	
	public HandlerOverMessageDomain(QingContext qingContext, IDBExcuter dbExcuter, ITransactionManagement tx) {
		super(qingContext, dbExcuter, tx);
	}

	/**
	 * Builds the domain on the first call from the inherited context, tx and dbExcuter, with null
	 * as the last argument, and returns the same instance on later calls.
	 */
	private HandOverDomain getHandOverDomain(){
		if(handOverDomain == null){
			handOverDomain = new HandOverDomain(context, tx,dbExcuter,null);
		}
		return handOverDomain;
	}

	public AbstractMessageDetailVO queryMessageDetailById(MessagePO messagePO, String userId)
			throws  AbstractQingIntegratedException, SQLException {
		List<HandOverRecordOperationVO> handOverRecordOperationVOS  = null;
		try {
			// The second argument is passed as null, so the only filter is the message id.
			handOverRecordOperationVOS = getHandOverDomain().loadUnReadHandOverOperationRecord(messagePO.getMessageId(),null);
		} catch (HandOverException e) {
			LogUtil.error(e.getMessage());
		}
		HandOverMessageDetailVO resultVo = new HandOverMessageDetailVO();
		resultVo.setHandOverRecordOperationVOS(handOverRecordOperationVOS);
		
		// Filled after the records are set, using the given userId along with the stored message.
		setBaseMessageVo(resultVo, messagePO,userId);
		return resultVo;
	}

}
