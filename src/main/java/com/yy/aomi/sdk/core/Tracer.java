package com.yy.aomi.sdk.core;

import com.yy.aomi.sdk.tracecontext.TraceContext;

import java.util.logging.Logger;

/**
 * Starts traces and reports each finished one as a line through java.util.logging.
 */
public class Tracer {

    private static final Logger LOGGER = Logger.getLogger(Tracer.class.getName());

    public Trace start(String key, TraceContext... contexts) {
        return start(key, true, contexts);
    }

    public Trace start(String key, boolean traceCurrent, TraceContext... contexts) {
        return new Trace(key, traceCurrent, contexts);
    }

    /**
     * Reports the trace; does nothing for null, the trace of a failed start.
     */
    public void end(Trace trace) {
        if (trace != null) {
            LOGGER.info("trace " + trace.key + " current=" + trace.traceCurrent + " duration="
                + (System.currentTimeMillis() - trace.startMillis) + "ms " + trace.contexts);
        }
    }
}
