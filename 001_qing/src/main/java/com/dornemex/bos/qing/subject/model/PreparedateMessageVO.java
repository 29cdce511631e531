package com.dornemex.bos.qing.subject.model;

import com.dornemex.bos.qing.message.model.vo.AbstractMessageDetailVO;
import com.dornemex.bos.qing.schedule.model.ScheduleExecuteVO;

/**
 * The detail of a data extraction message: the message and the run of the subject's extraction.
 */
public class PreparedateMessageVO extends AbstractMessageDetailVO {

    private ScheduleExecuteVO scheduleExecuteVO;

    public ScheduleExecuteVO getScheduleExecuteVO() {
        return scheduleExecuteVO;
    }

    public void setScheduleExecuteVO(ScheduleExecuteVO scheduleExecuteVO) {
        this.scheduleExecuteVO = scheduleExecuteVO;
    }
}
