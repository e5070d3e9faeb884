/*
 * Bundles one frame's analysis inputs and defers the work: attachCompleter wraps them with the
 * caller's completer in a DispatchTask and runs it on the stored executor, so the completer is
 * settled later on that thread.
 */
package app.imaging;

import H.L_2;
import H.U_2;
import H.k0_2;

import android.graphics.Matrix;
import android.graphics.Rect;

import androidx.concurrent.futures.CallbackToFutureAdapter;

import java.util.concurrent.Executor;

// 把一帧的分析工作投递到 executor 上执行，并返回调试标签。
public final class AnalyzerAdapter implements CallbackToFutureAdapter.Resolver {

    public final U_2 analyzer;
    public final k0_2 outputProxy;
    public final Matrix matrix;
    public final k0_2 proxy;
    public final Rect cropRect;
    public final L_2 listener;
    public final Executor executor;

    public AnalyzerAdapter(U_2 analyzer, Executor executor, k0_2 proxy, Matrix matrix,
                           k0_2 outputProxy, Rect rect, L_2 listener) {
        this.analyzer = analyzer;
        this.executor = executor;
        this.proxy = proxy;
        this.matrix = matrix;
        this.outputProxy = outputProxy;
        this.cropRect = rect;
        this.listener = listener;
    }

    @Override
    public final Object attachCompleter(CallbackToFutureAdapter.Completer completer) {
        executor.execute(new DispatchTask(analyzer, proxy, matrix, outputProxy, cropRect, listener, completer));
        // The returned string is only a debug label; the result arrives through the completer.
        return "analyzeImage";
    }
}
