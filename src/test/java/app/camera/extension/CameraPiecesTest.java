/*
 * Checks camera pieces under Robolectric with executors that only queue: each test collects the
 * posted Runnables in a list and runs them by hand, so it can assert that nothing reaches the
 * listener or callback before the executor runs. The analysis tests drive AnalyzerAdapter through
 * CallbackToFutureAdapter and read back either the image handed to the listener or the failure set
 * on the future. The other tests check that CaptureCallbackWrapper forwards callbacks in call
 * order, that CameraExtensionInfo answers only for its own characteristics type, and that
 * CameraDefaults holds two distinct keys.
 */
package app.camera.extension;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.graphics.Matrix;
import android.graphics.Rect;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraExtensionCharacteristics;
import android.hardware.camera2.CaptureFailure;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.TotalCaptureResult;

import H.C0_2;
import H.U_2;
import H.g_2;
import H.k0_2;
import N.P0_2;

import app.imaging.AnalyzerAdapter;

import androidx.concurrent.futures.CallbackToFutureAdapter;

import com.google.common.util.concurrent.ListenableFuture;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutionException;

import kotlin.jvm.internal.Reflection;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.TotalCaptureResultBuilder;

import s.CaptureCallbackWrapper;

@RunWith(RobolectricTestRunner.class)
public class CameraPiecesTest {

    /** Runs the analysis on a queued executor; the listener's images go to images, and the future is done after. */
    private static ListenableFuture<Object> analyze(U_2 analyzer, k0_2 frame, k0_2 output, List<C0_2> images) {
        List<Runnable> queue = new ArrayList<>();
        // queue::add serves as the Executor and images::add as the listener; the output rect asked
        // for is (300, 200, 400, 300).
        ListenableFuture<Object> future = CallbackToFutureAdapter.getFuture(
                new AnalyzerAdapter(analyzer, queue::add, frame, new Matrix(), output, new Rect(300, 200, 400, 300), images::add));
        // CallbackToFutureAdapter puts the tag returned by the attached completer into the
        // future's toString, so this shows the adapter was attached as the "analyzeImage" job.
        assertTrue(future.toString().contains("analyzeImage"));
        // Nothing may reach the listener yet, because the work is still sitting in the queue.
        assertTrue(images.isEmpty());
        // Running the queued work by hand is what delivers the image and completes the future;
        // callers then read images and the future's result.
        queue.forEach(Runnable::run);
        assertTrue(future.isDone());
        return future;
    }

    @Test
    public void frameAnalysisHandsTheListenerAnImageOverTheOutput() throws Exception {
        P0_2 tags = new P0_2();
        // A 640 by 480 frame whose info carries tags, timestamp 1234 and 35; the image info must
        // report these values back unchanged.
        k0_2 frame = new k0_2(new g_2(tags, 1234L, 0, null, 35), 640, 480);
        k0_2 output = new k0_2(null, 320, 240);
        U_2 analyzer = new U_2();
        analyzer.o0 = true;
        analyzer.V = 90;
        List<C0_2> images = new ArrayList<>();
        // This first run must deliver exactly one image, which is read at index 0.
        ListenableFuture<Object> future = analyze(analyzer, frame, output, images);
        C0_2 image = images.get(0);
        assertSame(output, image.proxy);
        assertSame(tags, image.info.a());
        assertEquals(1234L, image.info.c());
        assertEquals(35, image.info.b());
        assertEquals(90, image.info.rotation);
        // The requested rect is clipped to the 320 by 240 output: right edge 400 becomes 320,
        // bottom edge 300 becomes 240, while the left and top edges (300, 200) stay.
        assertEquals(new Rect(300, 200, 320, 240), image.cropRect);
        // A successful analysis completes the future with null.
        assertNull(future.get());
        // The same analysis is run again with Y set, and the image it yields must report rotation
        // 0 rather than 90.
        analyzer.Y = true;
        images.clear();
        analyze(analyzer, frame, output, images);
        assertEquals(0, images.get(0).info.rotation);
    }

    @Test
    public void frameAnalysisWhenDetachedFailsTheCompleter() {
        List<C0_2> images = new ArrayList<>();
        // A freshly made analyzer with 1 by 1 images yields no image and fails the future instead.
        ListenableFuture<Object> future = analyze(new U_2(), new k0_2(null, 1, 1), new k0_2(null, 1, 1), images);
        assertTrue(images.isEmpty());
        try {
            future.get();
        } catch (InterruptedException | ExecutionException e) {
            // get wraps the failure in an ExecutionException, so the message is read from its
            // cause.
            assertEquals("ImageAnalysis is detached", e.getCause().getMessage());
            return;
        }
        // Reached only when get returned normally, which would mean the completer was set rather
        // than failed.
        throw new AssertionError("completer was set");
    }

    @Test
    public void captureCallbacksReachTheWrappedCallbackThroughTheExecutor() {
        List<Object> seen = new ArrayList<>();
        CameraCaptureSession.CaptureCallback target = new CameraCaptureSession.CaptureCallback() {
            @Override
            public void onCaptureCompleted(CameraCaptureSession session, CaptureRequest request, TotalCaptureResult result) {
                seen.add(result);
            }

            @Override
            public void onCaptureFailed(CameraCaptureSession session, CaptureRequest request, CaptureFailure failure) {
                seen.add(failure);
            }
        };
        List<Runnable> queue = new ArrayList<>();
        // Each callback on the wrapper is only posted to queue::add, not passed straight to
        // target.
        CaptureCallbackWrapper wrapper = new CaptureCallbackWrapper(queue::add, target);
        TotalCaptureResult result = TotalCaptureResultBuilder.newBuilder().build();
        CaptureFailure failure = new CaptureFailure(null, CaptureFailure.REASON_ERROR, false, 1, 2L, null);
        wrapper.onCaptureCompleted(null, null, result);
        wrapper.onCaptureFailed(null, null, failure);
        // Both calls so far were only queued; running the queue then delivers the result before
        // the failure, in call order.
        assertTrue(seen.isEmpty());
        queue.forEach(Runnable::run);
        assertEquals(List.of(result, failure), seen);
    }

    @Test
    public void extensionInfoServesItsCharacteristicsForTheirKeyOnly() {
        // Characteristics for camera "0", built with an empty map; the test only checks that the
        // info hands back this same object.
        CameraExtensionCharacteristics characteristics = new CameraExtensionCharacteristics(RuntimeEnvironment.getApplication(), "0", Map.of());
        CameraExtensionInfo info = new CameraExtensionInfo("0", 1, characteristics);
        assertSame(characteristics, info.getCharacteristicsByKey(Reflection.getOrCreateKotlinClass(CameraExtensionCharacteristics.class)));
        // Asking for any other type, here CameraCharacteristics, yields null rather than the
        // extension characteristics.
        assertNull(info.getCharacteristicsByKey(Reflection.getOrCreateKotlinClass(CameraCharacteristics.class)));
    }

    @Test
    public void cameraDefaultsHoldTwoKeysOfTheirOwn() {
        // The two keys must be separate objects, so neither may be a shared or cached instance of
        // the other.
        assertNotSame(CameraDefaults.zeroKeyA, CameraDefaults.zeroKeyB);
        assertNotNull(CameraDefaults.zeroKeyA);
    }
}
