package com.dornemex.bos.qing.common.trace;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * The trace of the work done on the current thread: steps are opened and closed in nesting order;
 * a step opened with none open is a root.
 */
public class TracerUtil {

    private static final ThreadLocal<LinkedList<TraceSpan>> OPEN = new ThreadLocal<LinkedList<TraceSpan>>();
    private static final ThreadLocal<List<TraceSpan>> ROOTS = new ThreadLocal<List<TraceSpan>>();

    /**
     * Opens a step inside the current one, or as a root.
     */
    public static TraceSpan create(String name) {
        TraceSpan span = new TraceSpan(name);
        TraceSpan parent = getCurrentTraceSpan();
        if (parent == null) {
            getRoots().add(span);
        } else {
            parent.getChildren().add(span);
        }
        getOpen().addFirst(span);
        return span;
    }

    /**
     * Ends the step and those opened inside it; null is ignored.
     */
    public static void close(TraceSpan span) {
        if (span == null) {
            return;
        }
        span.setEndTime(System.currentTimeMillis());
        LinkedList<TraceSpan> open = getOpen();
        if (open.contains(span)) {
            while (open.removeFirst() != span) {
                continue;
            }
        }
    }

    /**
     * The innermost open step of this thread; null when none is open.
     */
    public static TraceSpan getCurrentTraceSpan() {
        LinkedList<TraceSpan> open = OPEN.get();
        return open == null || open.isEmpty() ? null : open.getFirst();
    }

    /**
     * The live list of the root steps opened on this thread.
     */
    public static List<TraceSpan> getRootTraceSpans() {
        return getRoots();
    }

    /**
     * Forgets this thread's steps, e.g. before a pool thread takes other work.
     */
    public static void clearCurrentThreadCache() {
        OPEN.remove();
        ROOTS.remove();
    }

    private static LinkedList<TraceSpan> getOpen() {
        if (OPEN.get() == null) {
            OPEN.set(new LinkedList<TraceSpan>());
        }
        return OPEN.get();
    }

    private static List<TraceSpan> getRoots() {
        if (ROOTS.get() == null) {
            ROOTS.set(new ArrayList<TraceSpan>());
        }
        return ROOTS.get();
    }
}
