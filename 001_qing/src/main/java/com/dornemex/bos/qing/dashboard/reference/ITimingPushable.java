package com.dornemex.bos.qing.dashboard.reference;

import com.dornemex.bos.qing.common.exception.AbstractQingIntegratedException;
import com.dornemex.bos.qing.dashboard.model.ReferenceMap;

import java.sql.SQLException;

/**
 * Implemented by reference types that keep rows of their own for the dashboards timed pushes
 * send.
 */
public interface ITimingPushable {

    void saveTimingPushReference(String dashboardUniqueId, String sourceId, int sourceType, ReferenceMap refItem)
            throws AbstractQingIntegratedException, SQLException;

    void updateTimingPushReference(String sourceId, int sourceType, ReferenceMap refItem)
            throws AbstractQingIntegratedException, SQLException;

    void deleteTimingPushReference(String sourceId, ReferenceMap refMap, int sourceType)
            throws AbstractQingIntegratedException, SQLException;
}
