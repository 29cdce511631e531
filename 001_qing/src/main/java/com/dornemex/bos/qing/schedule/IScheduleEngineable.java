package com.dornemex.bos.qing.schedule;

/**
 * A service that is handed the schedule engine.
 */
public interface IScheduleEngineable {

    void setScheduleEngine(IScheduleEngine scheduleEngine);
}
