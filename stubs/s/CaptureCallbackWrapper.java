/*
 * Stand-in for the camera library's capture callback wrapper (not served): completed and failed
 * captures go to its executor as TaskRunnable kinds 2 and 3, which replay them to callback.
 */
package s;

import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CaptureFailure;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.TotalCaptureResult;

import app.share.TaskRunnable;

import java.util.concurrent.Executor;

public final class CaptureCallbackWrapper extends CameraCaptureSession.CaptureCallback {

    public final Executor executor;
    public final CameraCaptureSession.CaptureCallback callback;

    public CaptureCallbackWrapper(Executor executor, CameraCaptureSession.CaptureCallback callback) {
        this.executor = executor;
        this.callback = callback;
    }

    @Override
    public void onCaptureCompleted(CameraCaptureSession session, CaptureRequest request, TotalCaptureResult result) {
        executor.execute(new TaskRunnable(this, session, request, result, 2));
    }

    @Override
    public void onCaptureFailed(CameraCaptureSession session, CaptureRequest request, CaptureFailure failure) {
        executor.execute(new TaskRunnable(this, session, request, failure, 3));
    }
}
