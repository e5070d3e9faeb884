/*
 * Runs one of two jobs chosen by kind, and each constructor gives the same seven Object fields
 * different meanings. Kind 0, built by the first constructor, turns a frame into an analysis
 * image, passes it to the listener and settles the completer, or fails the completer when the
 * analyzer flag o0 is off. Kind 1, built by the last constructor, prunes old share copies and
 * turns file paths into FileProvider URIs. It then shares them through the system chooser, or
 * directly to one package by trying known, resolved, candidate and implicit components in turn,
 * and reports a result map to the callback on the UI thread.
 */
package app.imaging;

import H.C0_2;
import H.L_2;
import H.U_2;
import H.g_2;
import H.k0_2;

import N.P0_2;

import app.camera.extension.DefaultTargetFilter;
import app.share.SetComponentAction;
import app.share.ShareBridge;
import app.ui.UiCallback;

import plugin.ReplyResult;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.net.Uri;
import android.text.format.DateUtils;
import android.util.Log;

import androidx.concurrent.futures.CallbackToFutureAdapter;
import androidx.core.content.FileProvider;

import java.io.File;
import java.util.List;
import java.util.Map;

// kind 0：处理一帧图像分析；kind 1：把文件分享出去。两种任务共用同一组字段。
public final class DispatchTask implements Runnable {

    /**
     * Set only by the constructors: 0 for the frame job and 1 for the share job; run treats any
     * value other than 0 as the share job.
     */
    public final int kind;
    /**
     * Holds the analyzer in the frame job and the ShareBridge in the share job; every field is
     * cast back in run, so each constructor's field order must match the casts in its branch.
     */
    public final Object owner;
    /**
     * In the share job this holds the file paths, matrix holds the text, outputProxy the package,
     * cropRect the subject, listener the title and completer the callback.
     */
    public final Object proxy;
    public final Object matrix;
    public final Object outputProxy;
    public final Object cropRect;
    public final Object listener;
    public final Object completer;

    /**
     * Builds a frame job; every argument is stored as given and only cast back when run executes.
     */
    public DispatchTask(U_2 owner, k0_2 proxy, Matrix matrix,
                        k0_2 outputProxy, Rect rect, L_2 listener, CallbackToFutureAdapter.Completer completer) {
        this.kind = 0;
        this.owner = owner;
        this.proxy = proxy;
        this.matrix = matrix;
        this.outputProxy = outputProxy;
        this.cropRect = rect;
        this.listener = listener;
        this.completer = completer;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0: {
                U_2 analyzer = (U_2) this.owner;
                k0_2 imageProxy = (k0_2) this.proxy;
                Matrix matrix = (Matrix) this.matrix;
                k0_2 outputProxy = (k0_2) this.outputProxy;
                Rect rect = (Rect) this.cropRect;
                L_2 analysisListener = (L_2) this.listener;
                CallbackToFutureAdapter.Completer completer = (CallbackToFutureAdapter.Completer) this.completer;
                // When o0 is false the listener is never called, and the completer fails with the
                // detached exception instead.
                if (analyzer.o0) {
                    // Frame metadata is read from proxy's g(), while the image built below wraps
                    // outputProxy, so the two inputs play separate roles.
                    P0_2 frameData = imageProxy.g().a();

                    long timestamp = imageProxy.g().c();

                    // Rotation is forced to 0 when Y is set; otherwise V is passed on, e.g. Y
                    // false and V 90 gives 90.
                    int rotation = analyzer.Y ? 0 : analyzer.V;

                    int imageFormat = imageProxy.g().b();

                    // 构造帧元数据
                    g_2 frameInfo = new g_2(frameData, timestamp, rotation, matrix, imageFormat);

                    C0_2 analysisImage = new C0_2(outputProxy, null, frameInfo);

                    if (!rect.isEmpty()) {
                        // 把矩形截断到图像边界，不相交则置空
                        Rect bounded = new Rect(rect);
                        if (!bounded.intersect(0, 0, analysisImage.Z, analysisImage.a0)) {
                            bounded.setEmpty();
                        }
                        synchronized (analysisImage.X) {
                            analysisImage.cropRect = bounded;
                        }
                    }

                    // 提交结果
                    analysisListener.b(analysisImage);
                    // The completer is settled with null only after the listener has been handed
                    // the image.
                    completer.set(null);
                } else {
                    completer.setException(new J1.b_2("ImageAnalysis is detached"));
                }
                return;
            }
            default: {
                // 把文件分享给指定包名的应用；包名为空时弹系统分享面板。
                ShareBridge sb = (ShareBridge) owner;
                List<String> files = (List<String>) proxy;
                String pkg = (String) outputProxy;
                String text = (String) matrix;
                String subject = (String) cropRect;
                String title = (String) listener;
                ReplyResult callback = (ReplyResult) completer;
                // 清理上轮分享残留(cache/cump_share，超 1 天删；清不掉不影响本次)。
                try {
                    File shareDir = new File(sb.activity.getCacheDir(), "cump_share");
                    // The cutoff is one day back; only plain files older than that are deleted,
                    // and any failure is just logged.
                    long cutoff = System.currentTimeMillis() - DateUtils.DAY_IN_MILLIS;
                    File[] olds = shareDir.listFiles();
                    // listFiles returns null when the directory does not exist yet, such as before
                    // the first share.
                    if (olds != null) {
                        for (File old : olds) {
                            if (old.isFile() && old.lastModified() < cutoff) old.delete();
                        }
                    }
                } catch (Exception e) {
                    Log.w("ShareBridge", "清理分享副本失败（不影响本次分享）", e);
                }
                // 1) 文件转 content:// URI；签不出→复制到 cache 再签，再不行就跳过。
                java.util.ArrayList<Uri> uris = new java.util.ArrayList<Uri>(files.size());
                // Paths that are not regular files are skipped silently, so uris can end up
                // shorter than files, or empty.
                for (String path : files) {
                    File f = new File(path);
                    if (!f.isFile()) continue;
                    Uri uri = null;
                    try {
                        // The authority is the app package name plus .cump.fileprovider;
                        // getUriForFile throws when the file is outside that provider's configured
                        // paths, which leads to the cache-copy retry.
                        uri = FileProvider.getUriForFile(sb.activity, sb.activity.getPackageName() + ".cump.fileprovider", f);
                    } catch (Exception e) {
                        Log.w("ShareBridge", "FileProvider 签不出 " + f.getPath() + "，改用 cache 副本分享", e);
                        try {
                            // If the copy also cannot get a URI, the file is dropped after a
                            // warning and the loop moves on.
                            File copy = sb.copyToCache(f);
                            uri = FileProvider.getUriForFile(sb.activity, sb.activity.getPackageName() + ".cump.fileprovider", copy);
                        } catch (Exception e2) {
                            Log.w("ShareBridge", "复制到 cache 后仍无法分享 " + f.getPath(), e2);
                        }
                    }
                    if (uri != null) uris.add(uri);
                }
                Map<String, Object> res;
                // With no usable URI the result is ok=false with diag no-uris, and no activity is
                // started.
                if (uris.isEmpty()) {
                    res = kotlin.collections.MapsKt.mapOf(new kotlin.Pair("ok", Boolean.FALSE), new kotlin.Pair("diag", "no-uris"));
                } else if (pkg == null || pkg.length() == 0) {
                    // 弹系统分享面板
                    Intent share = ShareBridge.buildShareIntent(uris, sb, subject, title, text);
                    Intent chooser = Intent.createChooser(share, title != null ? title : "分享");
                    // Grants and counts are applied to both the inner share intent and the
                    // chooser; targets is their sum and only appears in logs and diag.
                    int targets = sb.grantAndCountTargets(share, uris);
                    targets += sb.grantAndCountTargets(chooser, uris);
                    // This flag lets the chooser pass read access on to whichever app the user
                    // picks.
                    chooser.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    try {
                        sb.activity.startActivity(chooser);
                        Log.i("ShareBridge", "分享已拉起 pkg=<系统面板> 文件=" + uris.size() + " 目标=" + targets);
                        res = kotlin.collections.MapsKt.mapOf(new kotlin.Pair("ok", Boolean.TRUE), new kotlin.Pair("diag", "chooser targets=" + targets));
                    } catch (Exception e) {
                        Log.w("ShareBridge", "拉起系统面板失败 文件=" + uris.size() + " 目标=" + targets, e);
                        // A start failure is caught and reported as ok=false, with the exception's
                        // simple name and message in diag.
                        res = kotlin.collections.MapsKt.mapOf(new kotlin.Pair("ok", Boolean.FALSE), new kotlin.Pair("diag", "chooser " + e.getClass().getSimpleName() + ": " + e.getMessage()));
                    }
                } else {
                    // 记录尝试轨迹，作为 diag 返回
                    StringBuilder trial = new StringBuilder();
                    // Read access is granted to pkg for each URI up front; a failed grant is only
                    // noted in the trail, and the attempt continues.
                    for (Uri u : uris) {
                        try {
                            sb.activity.grantUriPermission(pkg, u, Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        } catch (Exception ge) {
                            trial.append("grant-fail:").append(ge.getClass().getSimpleName()).append(' ');
                        }
                    }
                    // 预检目标包对本 App 是否有可见的接收界面；没有则直达不可能，交给系统面板。
                    Intent probe = ShareBridge.buildShareIntent(uris, sb, subject, title, text);
                    probe.setPackage(pkg);
                    boolean visible = false;
                    try {
                        // Flags 0 are queried first and MATCH_DEFAULT_ONLY second; either
                        // non-empty list counts as visible, while a query exception leaves visible
                        // false.
                        java.util.List<ResolveInfo> vis = sb.activity.getPackageManager().queryIntentActivities(probe, 0);
                        visible = !vis.isEmpty();
                        if (!visible) {
                            // 再按 MATCH_DEFAULT_ONLY 查一次
                            vis = sb.activity.getPackageManager().queryIntentActivities(probe, PackageManager.MATCH_DEFAULT_ONLY);
                            visible = !vis.isEmpty();
                        }
                    } catch (Exception e) {
                        trial.append("vis-fail:").append(e.getClass().getSimpleName()).append(' ');
                    }
                    if (!visible) {
                        Log.w("ShareBridge", pkg + " 没有对本 App 可见的接收界面,直达不可能,交给系统面板");
                        // This early exit reports ok=false plus chooser=true and posts the
                        // callback itself before returning, so it skips the shared callback at the
                        // end.
                        res = kotlin.collections.MapsKt.mapOf(new kotlin.Pair("ok", Boolean.FALSE), new kotlin.Pair("chooser", Boolean.TRUE), new kotlin.Pair("diag", trial + "no-receiver-visible(原生应用?走系统面板)"));
                        sb.activity.runOnUiThread(new UiCallback(callback, 22, res));
                        return;
                    }
                    // 先逐个试已知组件
                    List<String> cands = (List<String>) ((Map) ShareBridge.SHARE_ACTIVITIES).get(pkg);
                    if (cands == null) cands = (List<String>) kotlin.collections.EmptyList.INSTANCE;
                    if (cands.isEmpty()) trial.append("no-known-component ");
                    Map<String, Object> launched = null;
                    for (String cls : cands) {
                        // Each known class gets its own label and component action, and the loop
                        // stops at the first non-null result, which later becomes res.
                        launched = ShareBridge.launchShare(pkg, sb, trial, uris, subject, title, text,
                                "known:" + cls, new SetComponentAction(pkg, cls, 0));
                        if (launched != null) break;
                    }
                    // 动态解析：按包名查询可见的接收组件
                    String dynTried = null;
                    if (launched == null) {
                        Intent dyn = ShareBridge.buildShareIntent(uris, sb, subject, title, text);
                        dyn.setPackage(pkg);
                        String dynCls = null;
                        try {
                            // MATCH_DEFAULT_ONLY is tried first and flags 0 only when firstOrNull
                            // yields null; the chosen activity's class name becomes dynCls.
                            java.util.List<ResolveInfo> dr = sb.activity.getPackageManager().queryIntentActivities(dyn, PackageManager.MATCH_DEFAULT_ONLY);
                            ResolveInfo r = kotlin.collections.CollectionsKt.firstOrNull(dr);
                            if (r == null) {
                                dr = sb.activity.getPackageManager().queryIntentActivities(dyn, 0);
                                r = kotlin.collections.CollectionsKt.firstOrNull(dr);
                            }
                            if (r != null && r.activityInfo != null) dynCls = r.activityInfo.name;
                        } catch (Exception e) {
                            trial.append("query-fail:").append(e.getClass().getSimpleName()).append(' ');
                        }
                        List<String> cl;
                        try {
                            cl = new java.util.ArrayList<String>();
                            // A separate query with flags 0 gathers every matching activity name;
                            // they are written to the trail after cands= and serve as the fallback
                            // list below.
                            for (ResolveInfo ri : sb.activity.getPackageManager().queryIntentActivities(dyn, 0)) {
                                String n = ri.activityInfo != null ? ri.activityInfo.name : null;
                                if (n != null) cl.add(n);
                            }
                        } catch (Exception e) {
                            trial.append("cands-fail:").append(e.getClass().getSimpleName()).append(' ');
                            cl = (List<String>) kotlin.collections.EmptyList.INSTANCE;
                        }
                        trial.append("cands=[").append(String.join(",", cl)).append("] ");
                        // 先试解析到的组件，与首个已知组件相同则不再重试
                        String cand = kotlin.collections.CollectionsKt.firstOrNull(cands);
                        if (dynCls != null && !dynCls.equals(cand)) {
                            dynTried = "resolved:" + dynCls;
                            launched = ShareBridge.launchShare(pkg, sb, trial, uris, subject, title, text,
                                    dynTried, new SetComponentAction(pkg, dynCls, 1));
                        } else if (dynCls == null) {
                            trial.append("query-empty ");
                        }
                        if (launched == null) {
                            // 再逐个试候选组件，跳过解析结果和首个已知组件
                            for (String cc : cl) {
                                // Skips dynCls and cand so those two are not repeated; other known
                                // classes can still be tried again here.
                                if (cc.equals(dynCls) || cc.equals(cand)) continue;
                                launched = ShareBridge.launchShare(pkg, sb, trial, uris, subject, title, text,
                                        "cand:" + cc, new SetComponentAction(pkg, cc, 2));
                                if (launched != null) break;
                            }
                        }
                    }
                    // 仍失败 → 不指定组件再试一次
                    if (launched == null) {
                        // As a last resort, launchShare runs with a DefaultTargetFilter instead of
                        // a fixed component, under the label implicit.
                        launched = ShareBridge.launchShare(pkg, sb, trial, uris, subject, title, text,
                                "implicit", new DefaultTargetFilter(5));
                    }
                    if (launched != null) {
                        res = launched;
                    } else {
                        // 去掉两端空白（含 Unicode 空格）
                        String diag = trial.toString();
                        // Trims by hand so that both isWhitespace and isSpaceChar characters go,
                        // e.g. "a " becomes "a"; for an empty trail end starts at -1, and
                        // substring(0, 0) gives an empty string.
                        int start = 0;
                        int end = diag.length() - 1;
                        while (start <= end && (Character.isWhitespace(diag.charAt(start)) || Character.isSpaceChar(diag.charAt(start)))) start++;
                        while (end >= start && (Character.isWhitespace(diag.charAt(end)) || Character.isSpaceChar(diag.charAt(end)))) end--;
                        res = kotlin.collections.MapsKt.mapOf(
                                new kotlin.Pair("ok", Boolean.FALSE),
                                new kotlin.Pair("diag", diag.substring(start, end + 1)));
                    }
                }
                // 回到主线程回调结果。
                sb.activity.runOnUiThread(new UiCallback(callback, 22, res));
                return;
            }
        }
    }

    /**
     * Builds a share job; text goes into matrix and pkg into outputProxy, matching the casts in
     * the share branch of run.
     */
    public DispatchTask(ShareBridge sb, List<String> files, String pkg, String text, String subject, String title, ReplyResult callback) {
        this.kind = 1;
        this.owner = sb;
        this.proxy = files;
        this.outputProxy = pkg;
        this.matrix = text;
        this.cropRect = subject;
        this.listener = title;
        this.completer = callback;
    }
}
