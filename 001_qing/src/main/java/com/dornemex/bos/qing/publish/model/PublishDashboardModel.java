/*
 * Wraps the dashboard that a dashboard publish stores when it is saved. The model is set once in
 * the constructor, and there is no setter to replace it.
 */
package com.dornemex.bos.qing.publish.model;

import com.dornemex.bos.qing.dashboard.model.DashboardModel;

/**
 * A publish source that is a dashboard.
 */
public class PublishDashboardModel extends AbstractPublishSourceModel {

    private DashboardModel dashboardModel;

    public PublishDashboardModel(DashboardModel dashboardModel) {
        this.dashboardModel = dashboardModel;
    }

    public DashboardModel getDashboardModel() {
        return dashboardModel;
    }
}
