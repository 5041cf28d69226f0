/*
 * Describes an RPC destination as service, ip and port name-value pairs for TraceContext.toString.
 */
package com.yy.aomi.sdk.tracecontext;

public class RpcDstTraceContext extends TraceContext {

    public RpcDstTraceContext(String service, String ip, int port) {
        super("service", service, "ip", ip, "port", port);
    }
}
