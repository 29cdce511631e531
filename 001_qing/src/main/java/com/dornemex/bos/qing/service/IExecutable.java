package com.dornemex.bos.qing.service;

/**
 * Marks a service that executes analysis models (queries their data and draws them).
 */
public interface IExecutable {
}
