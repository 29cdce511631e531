package com.dornemex.bos.qing.resource.domain;

import com.dornemex.bos.qing.common.exception.AbstractQingIntegratedException;
import com.dornemex.bos.qing.filesystem.manager.fileresource.model.FileResourceVO;
import com.dornemex.bos.qing.resource.exception.ResourceManagementException;
import com.dornemex.bos.qing.schedule.model.ScheduleExecuteVO;

import java.util.Date;
import java.util.List;

/**
 * What each area adds to the resource views: the SQL of its file usage and schedule records, and
 * how its "/"-joined path information reads.
 */
public interface IResInfoManagerDomain {

    void buildFileUsageQuerySQL(String searchText, List<String> sqlList, List<String> searchTextList);

    void buildScheduleRecordQuerySQL(List<String> sqlList, List<Date> dateList);

    void processAllScheduleExecuteListQuerySQL(List<String> sqlList, List<Object> paramList, String searchText,
            Integer currentStatus, Integer currentScheduleType, Long startDateTimeStamp, Long endDateTimeStamp);

    void handleConcatInfo(FileResourceVO fileResourceVO);

    /**
     * The current user's files of the area.
     */
    List<FileResourceVO> findResourceFileListByUserId() throws AbstractQingIntegratedException, ResourceManagementException;

    /**
     * The current user's schedule runs of the area between the two times.
     */
    List<ScheduleExecuteVO> findScheduleExecuteListByUserId(Date dateMin, Date dateMax)
            throws AbstractQingIntegratedException, ResourceManagementException;
}
