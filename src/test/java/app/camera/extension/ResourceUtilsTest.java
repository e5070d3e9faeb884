/*
 * Checks the static helpers of ResourceUtils one group at a time: string building and logging, map
 * wrapping, handler registration on a TaskQueue, trace timing, release of closeables and
 * executors, flow and name hand-off, varint size sums, and cast and pending-list helpers. Each
 * test builds its inputs inline, often with anonymous types that record the calls they receive,
 * and asserts on the results or on the order of those calls. The Pool and Resource types let one
 * object be passed as a ShutdownTarget, a ServiceHost and an AutoCloseable, so each release helper
 * can be given either kind.
 */
package app.camera.extension;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.os.Trace;

import Factories.ServiceHandler;
import Factories.ServiceSource;

import app.flow.Flow;
import app.host.ServiceHost;
import app.imaging.NameSource;
import app.pending.PendingItem;
import app.providers.ProviderHandler;
import app.providers.ProviderSource;
import app.results.ResultFuture;
import app.sources.FlowSource;
import app.tasks.TaskQueue;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.ForkJoinPool;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class ResourceUtilsTest {

    @Test
    public void stringHelpersBuildAndLog() {
        assertEquals("cam0", ResourceUtils.concat("cam", "0"));
        // The int comes first in the argument list but last in the result: 3 and "id=" give
        // "id=3".
        assertEquals("id=3", ResourceUtils.concatIntString(3, "id="));
        assertEquals("ab", ResourceUtils.concatStrings("a", "b"));
        // Labels and numbers are interleaved: "w=" then 640, then "h=" then 480.
        assertEquals("w=640h=480", ResourceUtils.concatWithNumbers("w=", "h=", 640, 480));
        // The throwable appears through its toString, class name then message, followed by the two
        // suffixes in order.
        assertEquals("at java.io.IOException: busy!.", ResourceUtils.concatWithThrowable("at ", new IOException("busy"), "!", "."));
        assertEquals("n=2px", ResourceUtils.appendIntAndString(new StringBuilder("n="), 2, "px"));
        Object[] args = {1, 2, 3};
        // Only the first 2 of the 3 arguments are used, and the formatted text is appended to the
        // builder's existing ">".
        assertEquals(">1 2", ResourceUtils.formatWithBuilder(args, 2, Locale.ROOT, "%s %s", new StringBuilder(">")));
        // Asking for 4 arguments when only 3 are given fills the fourth with null, which formats
        // as "null".
        assertEquals("1 2 3 null", ResourceUtils.formatWithBuilder(args, 4, Locale.ROOT, "%s %s %s %s", new StringBuilder()));
        // The builder's text with the message appended is logged under the tag "Cam", which
        // ShadowLog captures.
        ResourceUtils.appendAndLogError(new StringBuilder("open failed: "), "busy", "Cam");
        ShadowLog.LogItem item = ShadowLog.getLogsForTag("Cam").get(0);
        assertEquals("open failed: busy", item.msg);
    }

    @Test
    public void mapsAreWrappedAsTheirHelpersSay() {
        ServiceHandler handler = new ServiceHandler(1, null);
        // A fresh HashMap holding one entry, so it can still be added to afterwards.
        HashMap map = ResourceUtils.singletonServiceMap(String.class, handler);
        assertSame(handler, map.get(String.class));
        map.put(Integer.class, handler);
        // The copy is taken before the clear below, so it keeps both entries and cannot be
        // changed.
        Map copy = ResourceUtils.unmodifiableCopyMap(map);
        map.clear();
        assertEquals(2, copy.size());
        assertThrows(UnsupportedOperationException.class, () -> copy.put(Long.class, handler));
    }

    @Test
    public void handlersAreRegisteredBeforeTheFutureIsAsked() {
        List<Object> calls = new ArrayList<>();
        ResultFuture future = new ResultFuture() { };
        TaskQueue queue = new TaskQueue() {
            @Override
            public void register(Object handler) {
                calls.add(handler);
            }

            @Override
            public ResultFuture createFuture() {
                calls.add("future");
                return future;
            }
        };
        ServiceSource service = new ServiceSource() { };
        ProviderSource provider = new ProviderSource() { };
        // Each helper registers its handler first and then asks the queue for the future,
        // returning that future unchanged.
        assertSame(future, ResourceUtils.registerServiceAndGet(7, service, queue));
        assertSame(future, ResourceUtils.registerProviderAndGet(8, provider, queue));
        // The recorded order is the service handler, "future", the provider handler, "future"; a
        // call to createFuture before register would break this.
        assertEquals("future", calls.get(1));
        assertSame(service, ((ServiceHandler) calls.get(0)).source);
        assertEquals(7, ((ServiceHandler) calls.get(0)).value);
        assertSame(provider, ((ProviderHandler) calls.get(2)).source);
        assertEquals("future", calls.get(3));
    }

    @Test
    public void traceTimingMeasuresFromTheStart() {
        // A section is begun first because endTraceAndElapsed ends one.
        Trace.beginSection("frame");
        long start = SystemClock.elapsedRealtimeNanos();
        // Robolectric's SystemClock.sleep moves its simulated clock forward exactly 5 ms, so the
        // elapsed time is exactly 5,000,000 ns.
        SystemClock.sleep(5);
        assertEquals(5_000_000L, ResourceUtils.endTraceAndElapsed(start));
    }

    /** An executor that ResourceUtils may also take as a ShutdownTarget or ServiceHost. */
    static final class Pool extends ThreadPoolExecutor implements ShutdownTarget, ServiceHost {
        Pool() {
            super(1, 1, 0, TimeUnit.SECONDS, new LinkedBlockingQueue<>());
        }

        @Override
        public void close() {
            // Throwing here shows that the release helpers shut an executor down and never call
            // close on it.
            throw new AssertionError("an executor is shut down, not closed");
        }
    }

    /**
     * Records that close was called; it is an AutoCloseable that is also accepted as a
     * ShutdownTarget and a ServiceHost.
     */
    static final class Resource implements AutoCloseable, ShutdownTarget, ServiceHost {
        boolean closed;

        @Override
        public void close() {
            closed = true;
        }
    }

    @Test
    public void releaseHelpersCloseOrShutDownAndRejectTheRest() throws Exception {
        Resource resource = new Resource();
        // The same release is checked through every helper, each time on a fresh Resource, since
        // closed stays set once true.
        ResourceUtils.shutdownAndClose(resource);
        assertTrue(resource.closed);
        resource = new Resource();
        ResourceUtils.shutdownAndCloseHost(resource);
        assertTrue(resource.closed);
        resource = new Resource();
        ResourceUtils.closeResource(resource);
        assertTrue(resource.closed);
        resource = new Resource();
        ResourceUtils.closeObject(resource);
        assertTrue(resource.closed);

        Pool pool = new Pool();
        ResourceUtils.shutdownAndClose(pool);
        // The helper must shut the pool down and let it terminate before returning, because
        // isTerminated is read right after the call.
        assertTrue(pool.isTerminated());
        pool = new Pool();
        ResourceUtils.shutdownAndCloseHost(pool);
        assertTrue(pool.isTerminated());
        ExecutorService plain = new Pool();
        ResourceUtils.closeObject(plain);
        assertTrue(plain.isTerminated());
        // Closing the common pool leaves it running, since ForkJoinPool ignores shutdown for its
        // common pool.
        ResourceUtils.closeObject(ForkJoinPool.commonPool());
        assertFalse(ForkJoinPool.commonPool().isShutdown());

        // A lambda target that is neither AutoCloseable nor ExecutorService is rejected with
        // IllegalArgumentException.
        assertThrows(IllegalArgumentException.class, () -> ResourceUtils.shutdownAndClose(() -> { }));
        assertThrows(IllegalArgumentException.class, () -> ResourceUtils.shutdownAndCloseHost(() -> { }));
        assertThrows(IllegalArgumentException.class, () -> ResourceUtils.closeObject("text"));
        // Null is rejected as IllegalArgumentException, not as NullPointerException.
        assertThrows(IllegalArgumentException.class, () -> ResourceUtils.closeResource(null));
        AutoCloseable failing = () -> {
            throw new IOException("stuck");
        };
        // A close that fails passes its IOException on to the caller unchanged.
        assertThrows(IOException.class, () -> ResourceUtils.closeObject(failing));
    }

    @Test
    public void flowsAndNamesAreHandedOn() {
        FlowSource source = new FlowSource() { };
        // The flow's producer carries both the source and the number 4 given here.
        Flow flow = ResourceUtils.createWrappedFlow(source, 4);
        assertSame(source, flow.producer.source);
        assertEquals(4, flow.producer.value);
        List<Object> sink = new ArrayList<>();
        // The name is wrapped in a NameSource and handed to the sink.
        ResourceUtils.registerName("front", sink::add);
        assertEquals("front", ((NameSource) sink.get(0)).name);
    }

    @Test
    public void sizeSumsAddTheVarintLength() {
        // 127 fits in 7 bits and adds 1 byte, while 128 needs 2, so the two sums differ by one.
        assertEquals(1 + 10 + 20, ResourceUtils.sumThree(127, 10, 20));
        assertEquals(2 + 10 + 20, ResourceUtils.sumThree(128, 10, 20));
        // 16384 is 2 to the 14th and needs a third 7-bit group, so it adds 3.
        assertEquals(3 + 1 + 2 + 3, ResourceUtils.sumFour(16384, 1, 2, 3));
        // A negative value adds 5 bytes, its 32 bits counted as unsigned.
        assertEquals(5, ResourceUtils.sumThree(-1, 0, 0));
    }

    @Test
    public void castAndPendingHelpers() {
        // null passes through without error, while any non-null value throws ClassCastException.
        ResourceUtils.checkNull(null);
        assertThrows(ClassCastException.class, () -> ResourceUtils.checkNull("x"));
        ArrayList<Object> list = new ArrayList<>(List.of("x"));
        // A non-null element gives back a ClassCastException instead of throwing it.
        assertTrue(ResourceUtils.listCastError(0, list) instanceof ClassCastException);
        list.add(null);
        // A null element at index 1 throws NullPointerException instead.
        assertThrows(NullPointerException.class, () -> ResourceUtils.listCastError(1, list));
        assertThrows(NullPointerException.class, () -> ResourceUtils.objectCastError(null));
        assertTrue(ResourceUtils.iteratorCastError(List.of(1).iterator()) instanceof ClassCastException);
        ArrayList<PendingItem> items = new ArrayList<>();
        PendingItem first = new PendingItem();
        // The given item is added to the list, and a new, different item is returned.
        PendingItem next = ResourceUtils.addAndCreate(items, first);
        assertEquals(List.of(first), items);
        assertNotSame(first, next);
    }
}
