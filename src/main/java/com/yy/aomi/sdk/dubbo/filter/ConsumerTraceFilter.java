package com.yy.aomi.sdk.dubbo.filter;

import com.alibaba.dubbo.common.URL;
import com.alibaba.dubbo.common.extension.Activate;
import com.alibaba.dubbo.remoting.exchange.ResponseCallback;
import com.alibaba.dubbo.rpc.Result;
import com.alibaba.dubbo.rpc.protocol.dubbo.FutureAdapter;
import com.alibaba.dubbo.rpc.support.RpcUtils;
import com.yy.aomi.sdk.core.Trace;
import com.yy.aomi.sdk.event.EventConverterHolder;
import com.yy.aomi.sdk.tracecontext.RpcDstTraceContext;
import com.yy.aomi.sdk.tracecontext.RpcEventTraceContext;
import com.yy.aomi.sdk.tracecontext.RpcMsgTraceContext;

import java.util.concurrent.Future;

/**
 * 服务消费端的TraceFilter
 *
 */
@Activate(group = "consumer", order = -1)
public class ConsumerTraceFilter extends AbstractTraceFilter {

    public ConsumerTraceFilter() {
        this.isConsumerSide = true;
    }

    @Override
    protected Trace startTrace(DubboTraceInvokeContext invokeContext) {
        Trace trace = null;
        try {
            URL url = invokeContext.getUrl();
            RpcMsgTraceContext rpcMsgTraceContext = new RpcMsgTraceContext(
                invokeContext.getUri(), url.getProtocol());
            RpcDstTraceContext rpcDstTraceContext = new RpcDstTraceContext(
                invokeContext.getService(), url.getIp(), url.getPort());
            // An async call returns before the response arrives. Its trace then starts as not
            // current and is finished later by FinishSpanCallback.
            boolean deferFinish = RpcUtils.isAsync(url, invokeContext.getRpcContext().getInvocation());
            trace = tracer.start(rpcMsgTraceContext.getKey(), !deferFinish,
                rpcMsgTraceContext, rpcDstTraceContext);
        } catch (Throwable e) {
            logger.warn("consumerTraceFilter startTrace error", e);
        }

        return trace;
    }

    @Override
    protected void onError(Trace trace, Throwable ex) {
        if (trace != null) {
            // The exception is converted to an event key and attached as an RPC event context.
            String eventKey = EventConverterHolder.toEvent(ex);
            trace.addContext(new RpcEventTraceContext(eventKey));
        }
    }

    @Override
    protected void afterInvoke(Trace trace, DubboTraceInvokeContext traceCtx) {
        // Only deferred traces get a callback; current traces end in the base class finally block.
        // A oneway call has no future and no response, so its trace ends here.
        if (trace != null && !trace.isTraceCurrent()) {
            Future<Object> future = traceCtx.getRpcContext().getFuture();
            if (future instanceof FutureAdapter) {
                ((FutureAdapter) future).getFuture().setCallback(new FinishSpanCallback(trace));
            } else {
                endTrace(trace);
            }
        }
    }

    /**
     * Ends the trace when the response arrives. An exception of the remote method comes to done in
     * the result, any other failure to caught; either records the error event before ending the
     * trace.
     */
    final class FinishSpanCallback implements ResponseCallback {
        final Trace trace;

        FinishSpanCallback(Trace trace) {
            this.trace = trace;
        }

        @Override
        public void done(Object response) {
            logger.info("FinishSpanCallback done to finish!");
            if (response instanceof Result && ((Result) response).getException() != null) {
                onError(trace, ((Result) response).getException());
            }
            endTrace(trace);
        }

        @Override
        public void caught(Throwable exception) {
            logger.warn("FinishSpanCallback caught to finish!");
            onError(trace, exception);
            endTrace(trace);
        }
    }

}
