package com.yy.aomi.sdk.tracecontext;

public class RpcMsgTraceContext extends TraceContext {

    private final String key;

    public RpcMsgTraceContext(String uri, String protocol) {
        super("uri", uri, "protocol", protocol);
        this.key = protocol + "://" + uri;
    }

    /**
     * The trace key: the protocol and the uri.
     */
    public String getKey() {
        return key;
    }
}
