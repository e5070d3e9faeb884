/*
 * The channel host's part in tests and the example: hands a call to the activity's bridge, keeps
 * the reply, and idles the main looper until it comes.
 */
package app.share;

import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Looper;

import channel.ChannelCall;

import java.util.Map;

import plugin.ReplyResult;

final class Reply implements ReplyResult {

    volatile boolean answered;
    volatile boolean notImplemented;
    volatile Object value;

    @Override
    public void success(Object value) {
        this.value = value;
        answered = true;
    }

    @Override
    public void notImplemented() {
        notImplemented = true;
        answered = true;
    }

    /** Calls method on the bridge and idles the main looper until the reply comes or 10 s pass. */
    static Reply call(ShareBridge bridge, String method, Map<String, Object> arguments, Runnable eachIdle) {
        Reply reply = new Reply();
        bridge.onMethodCall(new ChannelCall(method, arguments), reply);
        long deadline = System.currentTimeMillis() + 10_000;
        while (!reply.answered && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            eachIdle.run();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                break;
            }
        }
        return reply;
    }

    /** Makes pkg an installed app whose activity pkg.ShareActivity receives shares of any type. */
    static void installReceiver(PackageManager pm, String pkg) {
        ComponentName cn = new ComponentName(pkg, pkg + ".ShareActivity");
        shadowOf(pm).addActivityIfNotPresent(cn);
        for (String action : new String[] {Intent.ACTION_SEND, Intent.ACTION_SEND_MULTIPLE}) {
            IntentFilter filter = new IntentFilter(action);
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            try {
                filter.addDataType("*/*");
            } catch (IntentFilter.MalformedMimeTypeException e) {
                throw new IllegalStateException(e);
            }
            shadowOf(pm).addIntentFilterForActivity(cn, filter);
        }
    }
}
