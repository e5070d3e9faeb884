/*
 * One Runnable type that carries up to four untyped arguments and a kind code selecting which job
 * run performs. Kind 0 copies files into shared MediaStore collections and always reports the
 * resulting folder, or null, to a callback on the UI thread. Kind 1 starts an activity and signals
 * another thread through a latch and a shared failure slot. Any other kind forwards a camera
 * capture result or failure to the callback held by a CaptureCallbackWrapper. The caller must
 * supply the argument types that the chosen kind casts to, or run throws ClassCastException.
 */
package app.share;

import app.ui.UiCallback;

import plugin.ReplyResult;

import kotlin.collections.CollectionsKt;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CaptureFailure;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.TotalCaptureResult;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;

import kotlin.jvm.internal.Intrinsics;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicReference;

import kotlin.text.StringsKt;

import s.CaptureCallbackWrapper;

public final class TaskRunnable implements Runnable {

    /**
     * Selects the branch in run. Values 0 and 1 and 2 have their own cases, and every other value
     * takes the capture-failed path.
     */
    public final int kind;
    public final Object second;
    public final Object third;
    public final Object first;
    public final Object fourth;

    public TaskRunnable(Object first, Object second, Object third, Object fourth, int kind) {
        this.kind = kind;
        this.first = first;
        this.second = second;
        this.third = third;
        this.fourth = fourth;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 0:
                ShareBridge shareBridge = (ShareBridge) first;
                List<String> list = (List) second;
                String dstFolder = (String) third;
                ReplyResult callback = (ReplyResult) fourth;
                Activity activity = shareBridge.activity;
                String toDir = null;
                // Below API 29 nothing is exported and toDir stays null, yet the callback is still
                // posted below.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                    Log.w("ShareBridge", "\u5bfc\u51fa\u4e0b\u8f7d\u76ee\u5f55\uff1a\u7cfb\u7edf\u7248\u672c\u8fc7\u4f4e(API < 29)\uff0c\u8df3\u8fc7");
                } else {
                    ArrayList files = new ArrayList(CollectionsKt.collectionSizeOrDefault(list, 10));
                    for (String path : list) {
                        files.add(new File(path));
                    }
                    // Keeps only existing regular files, so directories and missing paths are
                    // dropped before counting.
                    ArrayList files2 = new ArrayList();
                    for (Object file : files) {
                        if (((File) file).isFile()) {
                            files2.add(file);
                        }
                    }
                    // With nothing to export, the method logs a warning and the callback receives
                    // null.
                    if (files2.isEmpty()) {
                        Log.w("ShareBridge", "\u5bfc\u51fa\u4e0b\u8f7d\u76ee\u5f55\uff1a\u6ca1\u6709\u53ef\u5bfc\u51fa\u7684\u6587\u4ef6");
                    } else {
                        ContentResolver resolver = activity.getContentResolver();
                        // This first value only matters for the summary log when no file succeeds.
                        // Each successful save overwrites it with the folder actually used, so the
                        // final value belongs to the last saved file.
                        toDir = Environment.DIRECTORY_DOWNLOADS + "/" + dstFolder;
                        Iterator it = files2.iterator();
                        int savedCount = 0;
                        int intoAlbum = 0;
                        while (it.hasNext()) {
                            File src = (File) it.next();
                            try {
                                // The MIME type picks the target: video goes to Movies, images to
                                // Pictures and everything else to Downloads, each under dstFolder.
                                String mimeType = ShareBridge.mimeTypeOf(src);
                                boolean isVideo = StringsKt.startsWith(mimeType, "video/", false);
                                boolean isImage = StringsKt.startsWith(mimeType, "image/", false);
                                String subDir;
                                if (isVideo) {
                                    subDir = Environment.DIRECTORY_MOVIES + "/" + dstFolder;
                                } else if (isImage) {
                                    subDir = Environment.DIRECTORY_PICTURES + "/" + dstFolder;
                                } else {
                                    subDir = Environment.DIRECTORY_DOWNLOADS + "/" + dstFolder;
                                }
                                Uri collection = isVideo ? MediaStore.Video.Media.EXTERNAL_CONTENT_URI
                                        : isImage ? MediaStore.Images.Media.EXTERNAL_CONTENT_URI
                                        : MediaStore.Downloads.EXTERNAL_CONTENT_URI;
                                // The collection's root folder, used as the retry target when the
                                // dstFolder subfolder cannot be written.
                                String fallbackDir = isVideo ? Environment.DIRECTORY_MOVIES : isImage ? Environment.DIRECTORY_PICTURES
                                        : Environment.DIRECTORY_DOWNLOADS;
                                Intrinsics.checkNotNull(resolver);
                                Intrinsics.checkNotNull(collection);
                                String usedDir = subDir;
                                Uri uri = ShareBridge.saveToMediaStore(resolver, collection, src, mimeType, subDir);
                                // The sub-folder may be refused; retry in the collection's root folder
                                if (uri == null && !Intrinsics.areEqual(fallbackDir, subDir)) {
                                    Log.w("ShareBridge", "\u5bfc\u51fa\uff1a\u5b50\u76ee\u5f55\u88ab\u62d2(" + subDir + "),\u9000\u56de\u6839\u76ee\u5f55\u91cd\u8bd5 " + src.getName());
                                    uri = ShareBridge.saveToMediaStore(resolver, collection, src, mimeType, fallbackDir);
                                    usedDir = fallbackDir;
                                }
                                // Failing both attempts throws an IOException, which the catch
                                // below turns into a logged per-file failure.
                                if (uri == null) {
                                    throw new IOException("MediaStore \u5199\u5165\u5931\u8d25(\u5b50\u76ee\u5f55\u4e0e\u6839\u76ee\u5f55\u5747\u4e0d\u53ef\u7528)");
                                }
                                savedCount++;
                                // Only images and videos count toward the album total.
                                if (isVideo || isImage) {
                                    intoAlbum++;
                                }
                                toDir = usedDir;
                            } catch (Exception e) {
                                Log.w("ShareBridge", "\u5bfc\u51fa\u4e0b\u8f7d\u76ee\u5f55\u5931\u8d25 " + src.getPath(), e);
                            }
                        }
                        // Summary line, e.g. three files with two saved, one of them an image,
                        // logs "2/3" with an album count of 1, followed by the last folder.
                        StringBuilder sb = new StringBuilder("\u5bfc\u51fa\uff1a\u6210\u529f ");
                        sb.append(savedCount);
                        sb.append("/");
                        sb.append(files2.size());
                        sb.append("(\u5165\u76f8\u518c ");
                        sb.append(intoAlbum);
                        sb.append(") \u2192 ");
                        sb.append(toDir);
                        Log.i("ShareBridge", sb.toString());
                        // When no file was saved, the callback gets null instead of a folder.
                        if (savedCount <= 0) {
                            toDir = null;
                        }
                    }
                }
                // Reached on every kind-0 path, so the callback always fires exactly once, on the
                // UI thread, with code 21 and toDir.
                activity.runOnUiThread(new UiCallback(callback, 21, toDir));
                return;
            case 1:
                ShareBridge shareBridge2 = (ShareBridge) first;
                Intent primary = (Intent) second;
                AtomicReference failure = (AtomicReference) third;
                CountDownLatch done = (CountDownLatch) fourth;
                // Any exception from startActivity is stored in failure rather than thrown, so the
                // thread waiting on done can read it after await returns.
                try {
                    shareBridge2.activity.startActivity(primary);
                } catch (Exception e) {
                    failure.set(e);
                } finally {
                    // Counting down in finally releases the waiting thread whether or not the
                    // start succeeded.
                    done.countDown();
                }
                return;
            case 2:
                // Replays the completion on whatever thread runs this task, passing the session,
                // request and result through unchanged.
                ((CaptureCallbackWrapper) first).callback.onCaptureCompleted((CameraCaptureSession) second, (CaptureRequest) third, (TotalCaptureResult) fourth);
                return;
            default:
                ((CaptureCallbackWrapper) first).callback.onCaptureFailed((CameraCaptureSession) second, (CaptureRequest) third, (CaptureFailure) fourth);
                return;
        }
    }
}
