package com.dornemex.bos.qing.schedule;

/**
 * The engine that runs the program's timed jobs.
 */
public interface IScheduleEngine {
}
