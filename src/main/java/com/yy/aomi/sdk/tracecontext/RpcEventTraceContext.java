/*
 * Trace context that prints one value as RpcEventTraceContext{eventKey=...}.
 */
package com.yy.aomi.sdk.tracecontext;

public class RpcEventTraceContext extends TraceContext {

    public RpcEventTraceContext(String eventKey) {
        super("eventKey", eventKey);
    }
}
