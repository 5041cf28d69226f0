package com.yy.aomi.sdk.tracecontext;

import com.yy.aomi.sdk.context.GlobalContextManager;

public class HandleTraceContext extends TraceContext {

    private final String handleId;

    public HandleTraceContext(String handleId) {
        this.handleId = handleId;
    }

    /**
     * Prints the context that GlobalContextManager holds under the handle id at this moment.
     */
    @Override
    public String toString() {
        Object context = GlobalContextManager.getDefaultManager().getContext(handleId);
        return getClass().getSimpleName() + "{handleId=" + handleId + ", context="
            + (context == null ? "none" : context) + "}";
    }
}
