/*
 * Handle trace context whose no-arg constructor uses DUBBO_THREADPOOL_MODEL_KEY as its handle id,
 * the key under which the work pool is registered.
 */
package com.yy.aomi.sdk.dubbo.tracecontext;

import com.yy.aomi.sdk.tracecontext.HandleTraceContext;

public class DubboHandleTraceContext extends HandleTraceContext {

    public static final String DUBBO_THREADPOOL_MODEL_KEY = "dubbo_work_threadpool";

    public DubboHandleTraceContext() {
        this(DUBBO_THREADPOOL_MODEL_KEY);
    }

    public DubboHandleTraceContext(String handleId) {
        super(handleId);
    }

}
