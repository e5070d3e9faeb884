/*
 * Bridges channel method calls to Android sharing and media storage services, using the held
 * activity for every package, content and UI-thread call. onMethodCall dispatches by method name:
 * package and capability probes answer at once, while saving and sharing move to a background
 * thread that later replies through the handed-over result. Share launching builds an intent,
 * posts it to the UI thread, waits on a latch for an error, then polls the volatile shareLaunched
 * flag. The flag is shared between the UI thread and the waiting thread, and it must be reset
 * before each launch.
 */
package app.share;

import app.imaging.DispatchTask;

import plugin.ReplyResult;

import channel.ChannelCall;
import channel.ChannelHandler;
import channel.ChannelResult;

import kotlin.Pair;

import kotlin.collections.CollectionsKt;
import kotlin.collections.EmptyList;
import kotlin.collections.MapsKt;

import kotlin.io.ByteStreamsKt;
import kotlin.io.CloseableKt;
import kotlin.io.ConstantsKt;

import android.app.Activity;
import android.content.ClipData;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import kotlin.jvm.functions.Function1;

import kotlin.text.StringsKt;

/**
 * Answers channel calls for the imaging screens; every method that queries packages or starts
 * activities goes through the activity given at construction.
 */
public final class ShareBridge implements ChannelHandler {

    public final Activity activity;

    public ShareBridge(Activity activity) {
        this.activity = activity;
    }

    /**
     * Copies a file into a MediaStore collection and returns the new item's Uri, or null on any
     * Exception after deleting the half-made row.
     */
    public static Uri saveToMediaStore(ContentResolver resolver, Uri collection, File file,
                                       String mime, String relativePath) {
        Uri item = null;
        try {
            ContentValues values = new ContentValues();
            values.put(MediaStore.MediaColumns.DISPLAY_NAME, file.getName());
            values.put(MediaStore.MediaColumns.MIME_TYPE, mime);
            values.put(MediaStore.MediaColumns.RELATIVE_PATH, relativePath);
            // IS_PENDING=1 keeps the row hidden from other apps while bytes are still being
            // written; it is cleared only after the copy succeeds.
            values.put(MediaStore.MediaColumns.IS_PENDING, 1);
            item = resolver.insert(collection, values);
            if (item == null) throw new IOException("MediaStore.insert 返回 null");
            OutputStream out = resolver.openOutputStream(item);
            if (out == null) throw new IOException("openOutputStream 返回 null");
            // Both error paths close in first and then out, and they rethrow the original
            // throwable to the outer catch, which removes the row.
            try {
                FileInputStream in = new FileInputStream(file);
                try {
                    ByteStreamsKt.copyTo(in, out, ConstantsKt.DEFAULT_BUFFER_SIZE);
                } catch (Throwable th) {
                    try {
                        throw th;
                    } catch (Throwable th2) {
                        CloseableKt.closeFinally(in, th);
                        throw th2;
                    }
                }
                in.close();
            } catch (Throwable th) {
                CloseableKt.closeFinally(out, th);
                throw th;
            }
            // out is closed before IS_PENDING is set back to 0, so the item becomes visible only
            // with all of its bytes written.
            out.close();
            ContentValues done = new ContentValues();
            done.put(MediaStore.MediaColumns.IS_PENDING, 0);
            resolver.update(item, done, null, null);
            return item;
        } catch (Exception e) {
            Log.w("ShareBridge", "MediaStore 写入失败 path=" + relativePath + " name=" + file.getName(), e);
            // item is non-null only once the insert has succeeded, so a failed insert leaves
            // nothing to delete; a failing delete is ignored so that null is still returned.
            if (item != null) {
                try { resolver.delete(item, null, null); } catch (Exception ignored) {}
            }
            return null;
        }
    }

    /**
     * Precondition: uris must be non-empty, because uris.get(0) is read for the clip even in the
     * multiple-file branch. One Uri gives ACTION_SEND with a single EXTRA_STREAM, and two or more
     * give ACTION_SEND_MULTIPLE with a copied list.
     */
    public static final Intent buildShareIntent(ArrayList<Uri> uris, ShareBridge bridge, String text, String title, String mime) {
        Intent intent;
        if (uris.size() == 1) {
            intent = new Intent(Intent.ACTION_SEND);
            intent.setType(mime);
            intent.putExtra(Intent.EXTRA_STREAM, uris.get(0));
        } else {
            intent = new Intent(Intent.ACTION_SEND_MULTIPLE);
            intent.setType(mime);
            intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, new ArrayList<>(uris));
        }
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        // The read-grant flag covers the URIs in the intent's ClipData, so every Uri is put into
        // the clip, not only into EXTRA_STREAM. For three URIs the clip holds items 0, 1 and 2, in
        // order.
        ClipData clip = ClipData.newUri(bridge.activity.getContentResolver(), "share", uris.get(0));
        int i = 1;
        int count = uris.size();
        while (i < count) {
            clip.addItem(new ClipData.Item(uris.get(i)));
            i++;
        }
        intent.setClipData(clip);
        // Empty or null text and title are left out rather than sent as blank extras.
        if (!(text == null || text.length() == 0)) intent.putExtra(Intent.EXTRA_TEXT, text);
        if (!(title == null || title.length() == 0)) intent.putExtra(Intent.EXTRA_SUBJECT, title);
        return intent;
    }

    /**
     * Returns null when the launch reported an error; otherwise it returns a map with ok=true and
     * a diag string, even if no foreground switch was seen.
     */
    public static final Map launchShare(String pkg, ShareBridge bridge, StringBuilder diagnosis, ArrayList<Uri> uris, String text, String title, String mime, String label, Function1 config) {
        Intent intent = buildShareIntent(uris, bridge, text, title, mime);
        intent.setPackage(pkg);
        config.invoke(intent);
        AtomicReference error = new AtomicReference(null);
        CountDownLatch done = new CountDownLatch(1);
        // Reset before posting, so a true value left from an earlier launch is not read as this
        // launch starting.
        bridge.shareLaunched = false;
        bridge.activity.runOnUiThread(new TaskRunnable(bridge, intent, error, done, 1));
        try {
            // Waits at most 3 seconds; a timeout or an interrupt is not treated as failure, and
            // the error reference is simply read as it stands.
            done.await(3L, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
        }
        Exception e2 = (Exception) error.get();
        if (e2 != null) {
            Log.w("ShareBridge", "拉起分享失败 pkg=" + pkg + " via=" + label, e2);
            // Appends an entry such as "direct=ActivityNotFoundException(msg) ", with empty
            // parentheses when the message is null, so repeated attempts build up one diagnosis
            // line.
            diagnosis.append(label).append('=').append(e2.getClass().getSimpleName()).append('(')
                    .append(e2.getMessage() == null ? "" : e2.getMessage()).append(") ");
            return null;
        }
        // Polls the flag every 50 ms for up to 1200 ms, about 24 checks. An interrupt ends the
        // polling early and falls through to the success-without-foreground path.
        long deadline = System.currentTimeMillis() + 1200;
        while (System.currentTimeMillis() < deadline) {
            if (bridge.shareLaunched) {
                Log.i("ShareBridge", "分享已拉起 pkg=" + pkg + " via=" + label + " 文件=" + uris.size());
                return MapsKt.mapOf(new Pair("ok", true), new Pair("diag", diagnosis + label + " ok"));
            }
            try {
                Thread.sleep(50L);
            } catch (InterruptedException e3) {
                break;
            }
        }
        Log.w("ShareBridge", "拉起后未见前台切换(可能正常,也可能被对方关闭) pkg=" + pkg + " via=" + label);
        diagnosis.append(label).append("=no-foreground(仍按成功) ");
        return MapsKt.mapOf(new Pair("ok", true), new Pair("diag", String.valueOf(diagnosis)));
    }

    /**
     * Copies the file into a cump_share folder in the cache. A random UUID prefix keeps same-named
     * sources apart, so "clip.mp4" becomes "<uuid>-clip.mp4". IOException propagates to the
     * caller.
     */
    public final File copyToCache(File file) throws IOException {
        File dir = new File(activity.getCacheDir(), "cump_share");
        // The mkdirs result is not checked; if the folder still does not exist, the
        // FileOutputStream constructor throws.
        if (!dir.exists()) dir.mkdirs();
        File out = new File(dir, UUID.randomUUID().toString() + "-" + file.getName());
        FileInputStream in = new FileInputStream(file);
        try {
            FileOutputStream fileOutputStream = new FileOutputStream(out);
            try {
                ByteStreamsKt.copyTo(in, fileOutputStream, ConstantsKt.DEFAULT_BUFFER_SIZE);
            } catch (Throwable th) {
                try {
                    throw th;
                } catch (Throwable th2) {
                    CloseableKt.closeFinally(fileOutputStream, th);
                    throw th2;
                }
            }
            fileOutputStream.close();
        } catch (Throwable th) {
            CloseableKt.closeFinally(in, th);
            throw th;
        }
        in.close();
        return out;
    }

    /**
     * Grants read access on every Uri to each package that resolves the intent, and returns the
     * number of resolved activities. Two activities from one package count as 2 and receive the
     * grants twice. The method returns -1 when the query itself throws.
     */
    public final int grantAndCountTargets(Intent intent, ArrayList<Uri> uris) {
        try {
            PackageManager pm = activity.getPackageManager();
            List<ResolveInfo> apps = pm.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
            for (ResolveInfo ri : apps) {
                ActivityInfo ai = ri.activityInfo;
                String packageName = ai != null ? ai.packageName : null;
                if (packageName != null) {
                    for (Uri u : uris) {
                        try {
                            // A failed grant for one package or Uri is logged and skipped, so the
                            // remaining grants and the count are unaffected.
                            activity.grantUriPermission(packageName, u, Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        } catch (Exception e) {
                            Log.w("ShareBridge", "预授权失败 " + packageName, e);
                        }
                    }
                }
            }
            return apps.size();
        } catch (Exception e2) {
            Log.w("ShareBridge", "枚举分享目标失败", e2);
            return -1;
        }
    }

    /**
     * Maps a file extension to a MIME type, case-insensitively. "Clip.MOV" lowercases to
     * "clip.mov" and gives video/quicktime, while an unknown suffix such as "a.gz" gives
     * application/octet-stream.
     */
    public static String mimeTypeOf(File file) {
        String name = file.getName();
        String lower = name.toLowerCase(Locale.ROOT);
        return (lower.endsWith(".mp4") || lower.endsWith(".m4v")) ? "video/mp4" :
                lower.endsWith(".mov") ? "video/quicktime" :
                lower.endsWith(".mkv") ? "video/x-matroska" :
                lower.endsWith(".ts") ? "video/mp2t" :
                (lower.endsWith(".jpg") || lower.endsWith(".jpeg")) ? "image/jpeg" :
                lower.endsWith(".png") ? "image/png" :
                (lower.endsWith(".txt") || lower.endsWith(".log")) ? "text/plain" :
                lower.endsWith(".json") ? "application/json" : "application/octet-stream";
    }

    @Override // channel.ChannelHandler
    public final void onMethodCall(ChannelCall call, ChannelResult result) {
        String str = call.method;
        if (str != null) {
            // The hash case only narrows the choice, and the equals check decides. A name sharing
            // a hash but differing in text breaks out to notImplemented.
            switch (str.hashCode()) {
                case -1889491928:
                    if (str.equals("installedTargets")) {
                        // Replies with the subset of the given package names judged installed, in
                        // the input order; a duplicate name that is installed appears twice.
                        List packages = (List) call.argument("packages");
                        if (packages == null) {
                            packages = EmptyList.INSTANCE;
                        }
                        ArrayList found = new ArrayList();
                        for (Object p : packages) {
                            String pkg = (String) p;
                            boolean actuallyInstalled = false;
                            try {
                                activity.getPackageManager().getPackageInfo(pkg, 0);
                                actuallyInstalled = true;
                            } catch (Exception e) {
                                // getPackageInfo 失败时退用分享能力探测兜底
                                try {
                                    // Fallback probe: an ACTION_SEND intent for any type, limited
                                    // to the package, is tried first with MATCH_DEFAULT_ONLY and
                                    // then with no flags. Any match counts as installed.
                                    Intent probe = new Intent(Intent.ACTION_SEND);
                                    probe.setType("*/*");
                                    probe.setPackage(pkg);
                                    List apps = activity.getPackageManager().queryIntentActivities(probe, PackageManager.MATCH_DEFAULT_ONLY);
                                    if (!apps.isEmpty()) {
                                        actuallyInstalled = true;
                                    } else {
                                        List apps2 = activity.getPackageManager().queryIntentActivities(probe, 0);
                                        actuallyInstalled = !apps2.isEmpty();
                                    }
                                    Log.i("ShareBridge", "isInstalled(" + pkg + ") getPackageInfo 失败，能力探测=" + actuallyInstalled);
                                } catch (Exception e2) {
                                    Log.w("ShareBridge", "isInstalled(" + pkg + ") 能力探测也失败", e2);
                                }
                            }
                            if (actuallyInstalled) {
                                found.add(p);
                            }
                        }
                        ((ReplyResult) result).success(found);
                        return;
                    }
                    break;
                case -1263203643:
                    if (str.equals("openUrl")) {
                        String url = (String) call.argument("url");
                        if (url == null) url = "";
                        if (StringsKt.startsWith(url, "http://", false) || StringsKt.startsWith(url, "https://", false)) {
                            try {
                                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                                // NEW_TASK lets the view intent open in its own task, independent
                                // of the activity's task.
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                activity.startActivity(intent);
                                ((ReplyResult) result).success(true);
                                return;
                            } catch (Exception e3) {
                                Log.w("ShareBridge", "openUrl failed: " + url, e3);
                                ((ReplyResult) result).success(false);
                                return;
                            }
                        }
                        ((ReplyResult) result).success(false);
                        return;
                    }
                    break;
                case -321838861:
                    // Only the number of paths matters here, never their contents: one path probes
                    // ACTION_SEND and three probe ACTION_SEND_MULTIPLE.
                    if (str.equals("canReceive")) {
                        List paths = (List) call.argument("paths");
                        if (paths == null) paths = EmptyList.INSTANCE;
                        String pkg2 = (String) call.argument("packageName");
                        if (pkg2 == null) pkg2 = "";
                        String mime = (String) call.argument("mimeType");
                        if (mime == null) mime = "*/*";
                        int n = paths.size();
                        boolean match = false;
                        // An empty package name or an empty path list replies false without
                        // querying.
                        if (pkg2.length() != 0 && n > 0) {
                            Intent i = new Intent(n == 1 ? Intent.ACTION_SEND : Intent.ACTION_SEND_MULTIPLE);
                            i.setType(mime);
                            i.setPackage(pkg2);
                            try {
                                List apps3 = activity.getPackageManager().queryIntentActivities(i, PackageManager.MATCH_DEFAULT_ONLY);
                                Log.i("ShareBridge", "canReceive pkg=" + pkg2 + " n=" + n + " mime=" + mime + " -> " + apps3.size());
                                if (!apps3.isEmpty()) {
                                    match = true;
                                } else {
                                    // A second query without MATCH_DEFAULT_ONLY also accepts
                                    // activities that lack the default category.
                                    List any = activity.getPackageManager().queryIntentActivities(i, 0);
                                    if (!any.isEmpty()) {
                                        match = true;
                                    }
                                }
                            } catch (Exception e4) {
                                Log.w("ShareBridge", "canReceive 查询失败 pkg=" + pkg2, e4);
                                match = false;
                            }
                        }
                        ((ReplyResult) result).success(match);
                        return;
                    }
                    break;
                case 2024307443:
                    if (str.equals("saveToDownloads")) {
                        List paths2 = (List) call.argument("paths");
                        if (paths2 == null) {
                            paths2 = EmptyList.INSTANCE;
                        }
                        String folder = (String) call.argument("folder");
                        if (folder == null) folder = "cump_records";
                        // The copy runs off the calling thread. The result is handed to the task,
                        // so this method returns without replying; the folder defaults to
                        // "cump_records".
                        new Thread(new TaskRunnable(this, paths2, folder, (ReplyResult) result, 0)).start();
                        return;
                    }
                    break;
                case 2054217402:
                    if (str.equals("shareTo")) {
                        List paths4 = (List) call.argument("paths");
                        if (paths4 == null) {
                            paths4 = EmptyList.INSTANCE;
                        }
                        String packageName = (String) call.argument("packageName");
                        String mimeType = (String) call.argument("mimeType");
                        if (mimeType == null) {
                            mimeType = "*/*";
                        }
                        String text = (String) call.argument("text");
                        String title = (String) call.argument("title");
                        new Thread(new DispatchTask(this, paths4, packageName, mimeType, text, title, (ReplyResult) result)).start();
                        return;
                    }
                    break;
            }
        }
        ((ReplyResult) result).notImplemented();
    }

    /**
     * Volatile because it is written on one thread and polled from the thread running launchShare;
     * without it, the poll loop might never see the change.
     */
    public volatile boolean shareLaunched;

    /**
     * Maps a package name to a list of activity class names within that package: one entry for the
     * first package and two, in listed order, for the second.
     */
    public static final Object SHARE_ACTIVITIES = MapsKt.mapOf(
            new Pair("com.tencent.mm", CollectionsKt.listOf("com.tencent.mm.ui.tools.ShareImgUI")),
            new Pair("com.tencent.mobileqq", CollectionsKt.listOf("com.tencent.mobileqq.activity.qfileJumpActivity",
                    "com.tencent.mobileqq.activity.JumpActivity"))
    );
}
