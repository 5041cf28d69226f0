/*
 * Captures each message that Tracer's logger publishes into TRACES, exports one provider with a
 * 300 ms delay and a synchronous consumer for the whole class, then drives calls and searches the
 * captured lines. CONSUMER and PROVIDER are class names that tell the consumer's trace line from
 * the provider's. Traces may arrive after a call returns, so awaitTrace polls. TRACES is cleared
 * before each test, and tests wait for late provider traces so that they do not leak into the next
 * test.
 */
package com.yy.aomi.sdk.dubbo.filter;

import com.alibaba.dubbo.common.URL;
import com.alibaba.dubbo.common.extension.ExtensionLoader;
import com.alibaba.dubbo.rpc.Invoker;
import com.alibaba.dubbo.rpc.ProxyFactory;
import com.alibaba.dubbo.rpc.RpcContext;
import com.alibaba.dubbo.rpc.RpcException;
import com.alibaba.dubbo.rpc.RpcInvocation;
import com.yy.aomi.sdk.core.Trace;
import com.yy.aomi.sdk.core.Tracer;
import com.yy.aomi.sdk.dubbo.example.Example;
import com.yy.aomi.sdk.dubbo.example.GreetService;
import com.yy.aomi.sdk.tracecontext.TraceContext;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

import static org.junit.Assert.*;

/**
 * Calls a real Dubbo provider through a real consumer in this JVM and reads the reported traces.
 */
public class TraceFilterTest {

    /**
     * Uses the same logger name that Tracer logs under, so the handler added here receives each
     * trace line.
     */
    static final Logger TRACER_LOGGER = Logger.getLogger(Tracer.class.getName());
    static final List<String> TRACES = new CopyOnWriteArrayList<String>();
    static final String CONSUMER = "RpcDstTraceContext";
    static final String PROVIDER = "DubboHandleTraceContext";
    static int port;
    static GreetService greetService;

    @BeforeClass
    public static void exportProvider() {
        TRACER_LOGGER.addHandler(new Handler() {
            @Override
            public void publish(LogRecord record) {
                TRACES.add(record.getMessage());
            }

            @Override
            public void flush() {
            }

            @Override
            public void close() {
            }
        });
        // Each greeting takes 300 ms.
        port = Example.export(new Example.GreetServiceImpl(300));
        greetService = Example.refer(port, false, 3000);
    }

    @Before
    public void clearTraces() {
        TRACES.clear();
    }

    /** The first trace line that contains part, waiting up to 5 s for it. */
    static String awaitTrace(String part) throws InterruptedException {
        // 100 rounds of 50 ms give the 5 s limit; the first matching line in insertion order wins,
        // so an older line with the same part is returned before a newer one.
        for (int i = 0; i < 100; i++) {
            for (String trace : TRACES) {
                if (trace.contains(part)) {
                    return trace;
                }
            }
            Thread.sleep(50);
        }
        throw new AssertionError("no trace with " + part + " in " + TRACES);
    }

    @Test
    public void goodCallIsTracedOnBothSidesWithTheWorkPool() throws Exception {
        assertEquals("Hello Ann", greetService.greet("Ann"));
        String msg = "RpcMsgTraceContext{uri=" + GreetService.class.getName() + "/greet, protocol=dubbo}";
        String consumer = awaitTrace(CONSUMER);
        assertTrue(consumer, consumer.contains(msg) && consumer.contains("ip=127.0.0.1, port=" + port + "}"));
        String provider = awaitTrace(PROVIDER);
        assertTrue(provider, provider.contains(msg));
        // The provider line is expected to name the dubbo_work_threadpool handle and print its
        // pool snapshot.
        assertTrue(provider, provider.contains("handleId=dubbo_work_threadpool, context=DefaultThreadpoolContext{"));
    }

    @Test
    public void rejectedCallAddsTheEventOnBothSides() throws Exception {
        try {
            greetService.greet("");
            fail();
        } catch (IllegalArgumentException expected) {
        }
        // Consumer and provider add the prefixes Rpc and Handle, giving RpcEventTraceContext and
        // HandleEventTraceContext.
        String event = "EventTraceContext{eventKey=java.lang.IllegalArgumentException}";
        assertTrue(awaitTrace(CONSUMER).contains("Rpc" + event));
        assertTrue(awaitTrace(PROVIDER).contains("Handle" + event));
    }

    @Test
    public void timeoutTakesTheRpcExceptionBranch() throws Exception {
        try {
            Example.refer(port, false, 50).greet("Ann");
            fail();
        } catch (RpcException expected) {
            // A 50 ms timeout against the 300 ms provider makes the consumer give up with a
            // timeout RpcException.
            assertTrue(expected.isTimeout());
        }
        assertTrue(awaitTrace(CONSUMER).contains("RpcEventTraceContext{eventKey=" + RpcException.class.getName()));
        // Lets the provider finish, so that its trace is not taken for the next test's.
        awaitTrace(PROVIDER);
    }

    @Test
    public void asyncCallEndsOnceAtItsResponse() throws Exception {
        assertNull(Example.refer(port, true, 3000).greet("Ann"));
        assertEquals("Hello Ann", RpcContext.getContext().getFuture().get());
        // An async consumer trace carries current=false and must span at least the 300 ms that the
        // provider sleeps, showing that it ended at the response and not when the call returned.
        Matcher duration = Pattern.compile("current=false duration=(\\d+)ms").matcher(awaitTrace(CONSUMER));
        assertTrue(TRACES.toString(), duration.find());
        assertTrue(duration.group(1), Integer.parseInt(duration.group(1)) >= 300);

        TRACES.clear();
        greetService.greet("Bob");
        // This is checked without waiting: right after a synchronous call, exactly two lines must
        // exist, one per side, so the earlier async call was not reported a second time.
        assertEquals(TRACES.toString(), 2, TRACES.size());
        assertTrue(awaitTrace(CONSUMER).contains("current=true"));
    }

    @Test
    public void asyncErrorAndOnewayCallsAreReported() throws Exception {
        GreetService asyncService = Example.refer(port, true, 3000);
        asyncService.greet("");
        // An async call that fails at the provider is still reported, with the exception class as
        // its event.
        assertTrue(awaitTrace(CONSUMER).contains("RpcEventTraceContext{eventKey=java.lang.IllegalArgumentException}"));

        TRACES.clear();
        // return=false makes the call oneway, so Dubbo sets no future for it.
        RpcContext.getContext().setAttachment("return", "false");
        asyncService.greet("Bob");
        // The oneway call has no future to wait on, yet its consumer trace must still appear,
        // marked not current.
        assertTrue(awaitTrace(CONSUMER).contains("current=false"));
        awaitTrace(PROVIDER);
    }

    @Test
    public void failedStartLeavesTheCallUntraced() {
        ConsumerTraceFilter filter = new ConsumerTraceFilter();
        // A tracer whose start throws; the filter must still pass the call through and log
        // nothing.
        filter.tracer = new Tracer() {
            @Override
            public Trace start(String key, boolean traceCurrent, TraceContext... contexts) {
                throw new IllegalStateException("start failed");
            }
        };
        // An invoker that calls a local GreetServiceImpl directly, so filter.invoke runs without
        // any network round trip.
        Invoker<GreetService> invoker = ExtensionLoader.getExtensionLoader(ProxyFactory.class)
            .getAdaptiveExtension().getInvoker(new Example.GreetServiceImpl(0), GreetService.class,
                URL.valueOf("dubbo://127.0.0.1:" + port + "/" + GreetService.class.getName()));
        RpcInvocation invocation = new RpcInvocation("greet", new Class<?>[] {String.class},
            new Object[] {"Ann"});
        assertEquals("Hello Ann", filter.invoke(invoker, invocation).getValue());
        assertTrue(TRACES.toString(), TRACES.isEmpty());
    }
}
