package com.dornemex.bos.qing.service;

/**
 * Base of the services that show a dashboard at run time.
 */
public abstract class AbstractDashboardService {
}
