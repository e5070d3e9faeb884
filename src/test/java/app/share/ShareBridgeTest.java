/*
 * Drives ShareBridge through the same path the channel host takes: each test builds MainActivity,
 * hands one method call with a map of arguments to activity.bridge through Reply.call, and waits
 * on the main looper for the reply. Installed receivers come from Reply.installReceiver, files are
 * written into the activity's files or cache folders, and the results are read back from the reply
 * value, from the activities that were started, from MediaStore rows and from the share cache
 * folder. Together the tests cover target lookup, URL opening, receive checks, saving to the
 * download collections, and sharing through the chooser or to a single package.
 */
package app.share;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class ShareBridgeTest {

    /**
     * Kept so a test can pause the activity, which runs MainActivity.onPause and sets the bridge's
     * shareLaunched flag.
     */
    private ActivityController<MainActivity> controller;
    private MainActivity activity;

    @Before
    public void start() {
        // setup runs the activity through create, start and resume, so the bridge already exists
        // before any call.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
    }

    /**
     * Pairs the varargs as key then value: call("openUrl", "url", x) passes the map {url=x}.
     */
    private Reply call(String method, Object... keysAndValues) {
        Map<String, Object> arguments = new HashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) arguments.put((String) keysAndValues[i], keysAndValues[i + 1]);
        return Reply.call(activity.bridge, method, arguments, () -> { });
    }

    /**
     * Creates the folder if needed, writes the text as UTF-8 and returns the file's path.
     */
    private String file(File dir, String name, String text) throws Exception {
        dir.mkdirs();
        return Files.write(new File(dir, name).toPath(), text.getBytes(StandardCharsets.UTF_8)).toString();
    }

    @Test
    public void installedTargetsAnswersTheInstalledOnesInOrder() {
        // b is installed before a, yet the answer lists a first, as in the list asked for.
        Reply.installReceiver(activity.getPackageManager(), "com.example.b");
        Reply.installReceiver(activity.getPackageManager(), "com.example.a");
        // com.example.gone has no installed receiver and is left out of the answer.
        assertEquals(List.of("com.example.a", "com.example.b"),
                call("installedTargets", "packages", List.of("com.example.a", "com.example.gone", "com.example.b")).value);
    }

    @Test
    public void openUrlOpensOnlyWebLinks() {
        // An https link answers true and starts an ACTION_VIEW carrying FLAG_ACTIVITY_NEW_TASK.
        assertEquals(true, call("openUrl", "url", "https://example.com/a").value);
        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("https://example.com/a", view.getDataString());
        assertTrue((view.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        // A file: URL answers false and starts nothing.
        assertEquals(false, call("openUrl", "url", "file:///etc/hosts").value);
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void canReceiveAsksThePackageForTheShareAction() {
        Reply.installReceiver(activity.getPackageManager(), "com.example.a");
        // One path together with a MIME type is accepted by a package that receives any type.
        assertEquals(true, call("canReceive", "packageName", "com.example.a", "paths", List.of("x"), "mimeType", "video/mp4").value);
        // Three paths with no MIME type are also accepted; installReceiver registers both
        // ACTION_SEND and ACTION_SEND_MULTIPLE.
        assertEquals(true, call("canReceive", "packageName", "com.example.a", "paths", List.of("x", "y", "z")).value);
        assertEquals(false, call("canReceive", "packageName", "com.example.none", "paths", List.of("x")).value);
        assertEquals(false, call("canReceive", "packageName", "", "paths", List.of("x")).value);
        // A package that is unknown or empty, or a call without paths, answers false.
        assertEquals(false, call("canReceive", "packageName", "com.example.a").value);
    }

    @Test
    public void anUnknownMethodIsNotImplemented() {
        // A method the bridge does not know answers notImplemented rather than a value.
        assertTrue(call("deleteAll").notImplemented);
    }

    @Test
    public void saveToDownloadsCopiesEachFileIntoItsCollection() throws Exception {
        File dir = new File(activity.getFilesDir(), "rec");
        // Five paths: a video, an image, a missing file, the folder itself and a text file.
        List<String> paths = List.of(file(dir, "clip.mp4", "video"), file(dir, "pic.jpg", "image"),
                new File(dir, "missing.mp4").getPath(), dir.getPath(), file(dir, "notes.txt", "text"));
        // The answer is the Download folder under the given name "f".
        assertEquals("Download/f", call("saveToDownloads", "paths", paths, "folder", "f").value);
        // Each kind goes to its own collection: the mp4 under Movies/f, the jpg under Pictures/f
        // and the txt under Download/f, each with IS_PENDING back at 0 and the bytes copied.
        assertEquals("Movies/f clip.mp4 0 video", row(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, "clip.mp4"));
        assertEquals("Pictures/f pic.jpg 0 image", row(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "pic.jpg"));
        assertEquals("Download/f notes.txt 0 text", row(MediaStore.Downloads.EXTERNAL_CONTENT_URI, "notes.txt"));
    }

    /** The one row of a file in a collection: folder, name, IS_PENDING and bytes. */
    private String row(Uri collection, String name) throws Exception {
        ContentResolver resolver = activity.getContentResolver();
        // Filters the rows by display name only, so exactly one row with that name must exist in
        // the collection.
        try (Cursor c = resolver.query(collection, new String[] {MediaStore.MediaColumns._ID, MediaStore.MediaColumns.RELATIVE_PATH,
                MediaStore.MediaColumns.DISPLAY_NAME, MediaStore.MediaColumns.IS_PENDING},
                MediaStore.MediaColumns.DISPLAY_NAME + "=?", new String[] {name}, null)) {
            assertEquals(1, c.getCount());
            c.moveToFirst();
            // The row's content URI is the collection URI with its _ID appended, which is then
            // read back as UTF-8 text.
            try (InputStream in = resolver.openInputStream(ContentUris.withAppendedId(collection, c.getLong(0)))) {
                return c.getString(1) + " " + c.getString(2) + " " + c.getInt(3) + " " + new String(in.readAllBytes(), StandardCharsets.UTF_8);
            }
        }
    }

    @Test
    public void saveToDownloadsWithNothingToExportAnswersNull() {
        Reply reply = call("saveToDownloads", "paths", List.of("/nowhere/a.mp4"));
        // The call is answered, and with null, so a missing reply cannot be mistaken for an empty
        // one.
        assertTrue(reply.answered);
        assertNull(reply.value);
    }

    @Test
    public void shareToWithoutPackageOpensTheChooserOverCacheCopies() throws Exception {
        Reply.installReceiver(activity.getPackageManager(), "com.example.a");
        File dir = new File(activity.getFilesDir(), "rec");
        Reply reply = call("shareTo", "paths", List.of(file(dir, "a.mp4", "1"), file(dir, "b.jpg", "2")), "text", "hi");
        // diag counts one chooser target, matching the single receiver installed above.
        assertEquals(Map.of("ok", true, "diag", "chooser targets=1"), reply.value);
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND_MULTIPLE, share.getAction());
        assertEquals("hi", share.getStringExtra(Intent.EXTRA_TEXT));
        // The inner intent grants read access to the URIs and mirrors each stream in its ClipData,
        // in the same order.
        assertTrue((share.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        ArrayList<Uri> streams = share.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
        assertEquals(2, share.getClipData().getItemCount());
        assertEquals(streams.get(1), share.getClipData().getItemAt(1).getUri());
        // Both files are first copied into cache/cump_share, and each stream URI names one of
        // those copies through the file provider authority.
        String[] copies = new File(activity.getCacheDir(), "cump_share").list();
        assertEquals(2, copies.length);
        for (Uri uri : streams) {
            assertEquals("app.share.cump.fileprovider", uri.getAuthority());
            assertTrue(List.of(copies).contains(uri.getLastPathSegment()));
        }
    }

    @Test
    public void shareToAPackageTriesTheKnownComponentThenTheResolvedOne() throws Exception {
        Reply.installReceiver(activity.getPackageManager(), "com.tencent.mm");
        // With checkActivities on, starting a component that does not resolve throws
        // ActivityNotFoundException, which is how the known component fails here.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        // The file already sits in the share cache folder.
        String shared = file(new File(activity.getCacheDir(), "cump_share"), "a.mp4", "1");
        boolean[] paused = {false};
        Reply reply = Reply.call(activity.bridge, "shareTo", Map.of("paths", List.of(shared), "packageName", "com.tencent.mm"), () -> {
            // Pauses the activity once, as soon as a started activity shows up, to mirror the
            // share target coming to the front.
            if (!paused[0] && shadowOf(activity).peekNextStartedActivity() != null) {
                controller.pause();
                paused[0] = true;
            }
        });
        Map<?, ?> answer = (Map<?, ?>) reply.value;
        assertEquals(true, answer.get("ok"));
        String diag = (String) answer.get("diag");
        // diag records the known component failing with ActivityNotFoundException, then the
        // candidates found and the resolved component that succeeded.
        assertTrue(diag, diag.startsWith("known:com.tencent.mm.ui.tools.ShareImgUI=ActivityNotFoundException("));
        assertTrue(diag, diag.endsWith("cands=[com.tencent.mm.ShareActivity] resolved:com.tencent.mm.ShareActivity ok"));
        Intent sent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        assertEquals("com.tencent.mm", sent.getPackage());
        assertEquals("com.tencent.mm.ShareActivity", sent.getComponent().getClassName());
        // The count stays at one, so no second copy is made of a file that is already in the share
        // cache.
        assertEquals(1, new File(activity.getCacheDir(), "cump_share").list().length);
    }

    @Test
    public void shareToWithNoUsableFileAnswersNoUrisAndPrunesOldCopies() throws Exception {
        File dir = new File(activity.getCacheDir(), "cump_share");
        File old = new File(file(dir, "old.mp4", "1"));
        // Backdates this copy by 2 × 86,400,000 ms, which is 48 hours.
        old.setLastModified(System.currentTimeMillis() - 2 * 86400000L);
        File fresh = new File(file(dir, "fresh.mp4", "1"));
        // Even with no usable path, the call answers no-uris after deleting the 48-hour-old copy
        // and keeping the fresh one.
        assertEquals(Map.of("ok", false, "diag", "no-uris"), call("shareTo", "paths", List.of("/nowhere/a.mp4")).value);
        assertFalse(old.exists());
        assertTrue(fresh.exists());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void shareToAPackageWithoutReceiverHandsOverToTheChooser() throws Exception {
        String shared = file(new File(activity.getFilesDir(), "rec"), "a.mp4", "1");
        // The package has no installed receiver.
        Map<?, ?> answer = (Map<?, ?>) call("shareTo", "paths", List.of(shared), "packageName", "com.example.none").value;
        assertEquals(false, answer.get("ok"));
        assertEquals(true, answer.get("chooser"));
        // The answer reports failure with chooser set to true and a no-receiver-visible note in
        // diag, while no activity is started.
        assertTrue((String) answer.get("diag"), ((String) answer.get("diag")).endsWith("no-receiver-visible(原生应用?走系统面板)"));
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
