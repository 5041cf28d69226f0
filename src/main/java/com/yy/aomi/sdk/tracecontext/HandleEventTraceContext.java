/*
 * Trace context that prints one value as HandleEventTraceContext{eventKey=...}.
 */
package com.yy.aomi.sdk.tracecontext;

public class HandleEventTraceContext extends TraceContext {

    public HandleEventTraceContext(String eventKey) {
        super("eventKey", eventKey);
    }
}
