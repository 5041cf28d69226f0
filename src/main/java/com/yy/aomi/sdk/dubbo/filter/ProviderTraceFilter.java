/*
 * Provider-side filter: isConsumerSide is false, so the base class records the consumer host and
 * the local port. startTrace keys the trace by the RpcMsgTraceContext and adds a
 * DubboHandleTraceContext, whose id matches the key ChannelHandlerExecutorAj uses for the work
 * pool. Errors become HandleEventTraceContext events.
 */
package com.yy.aomi.sdk.dubbo.filter;

import com.alibaba.dubbo.common.extension.Activate;
import com.yy.aomi.sdk.core.Trace;
import com.yy.aomi.sdk.dubbo.tracecontext.DubboHandleTraceContext;
import com.yy.aomi.sdk.event.EventConverterHolder;
import com.yy.aomi.sdk.tracecontext.HandleEventTraceContext;
import com.yy.aomi.sdk.tracecontext.HandleTraceContext;
import com.yy.aomi.sdk.tracecontext.RpcMsgTraceContext;

/**
 * 服务提供端的TraceFilter
 *
 */
@Activate(group = "provider")
public class ProviderTraceFilter extends AbstractTraceFilter {

    public ProviderTraceFilter() {
        this.isConsumerSide = false;
    }

    @Override
    protected Trace startTrace(DubboTraceInvokeContext invokeContext) {
        Trace trace = null;
        // Any failure while building the trace is logged and null is returned, so the call still
        // proceeds.
        try {
            RpcMsgTraceContext rpcMsgTraceContext = new RpcMsgTraceContext(invokeContext.getUri(),
                invokeContext.getUrl().getProtocol());

            HandleTraceContext handleTraceContext = new DubboHandleTraceContext();

            trace = tracer.start(rpcMsgTraceContext.getKey(), rpcMsgTraceContext,
                handleTraceContext);

        } catch (Throwable e) {
            logger.warn("providerTraceFilter startTrace error", e);
        }

        return trace;
    }

    @Override
    protected void onError(Trace trace, Throwable ex) {
        // trace is null when startTrace failed.
        if (trace != null) {
            String eventKey = EventConverterHolder.toEvent(ex);
            trace.addContext(new HandleEventTraceContext(eventKey));
        }
    }

}
