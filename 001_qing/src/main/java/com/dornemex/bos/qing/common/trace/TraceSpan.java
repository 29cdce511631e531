package com.dornemex.bos.qing.common.trace;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * One timed step of a request's work, with its attributes and the steps done inside it.
 */
public class TraceSpan {

    private String name;
    private long startTime;
    private long endTime;
    private Map<String, String> attributes = new LinkedHashMap<String, String>();
    private List<TraceSpan> children = new ArrayList<TraceSpan>();

    public TraceSpan() {
    }

    TraceSpan(String name) {
        this.name = name;
        this.startTime = System.currentTimeMillis();
    }

    public String getName() {
        return name;
    }

    public long getStartTime() {
        return startTime;
    }

    /**
     * 0 while the step runs.
     */
    public long getEndTime() {
        return endTime;
    }

    void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public Map<String, String> getAttributes() {
        return attributes;
    }

    /**
     * Records the class and method that did the step.
     */
    public void addClassMethodAttribute(String classMethod) {
        attributes.put("classMethod", classMethod);
    }

    /**
     * The live list of the steps done inside this one.
     */
    public List<TraceSpan> getChildren() {
        return children;
    }
}
