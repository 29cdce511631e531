package com.dornemex.bos.qing.handover.model;

import com.dornemex.bos.qing.message.model.vo.AbstractMessageDetailVO;

import java.util.List;

/**
 * The detail of a handover message: the receiver's unread handover operations.
 */
public class HandOverMessageDetailVO extends AbstractMessageDetailVO {

    private List<HandOverRecordOperationVO> handOverRecordOperationVOS;

    public void setHandOverRecordOperationVOS(List<HandOverRecordOperationVO> handOverRecordOperationVOS) {
        this.handOverRecordOperationVOS = handOverRecordOperationVOS;
    }
}
