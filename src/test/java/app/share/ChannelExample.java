/*
 * The start: builds the app's activity under Robolectric and hands it one channel call, as the
 * channel host does. Run it with
 *   mvn -q test -Dtest=ChannelExample -Dcall='{"method":"installedTargets","packages":["com.example.a"]}' -Dinstalled=com.example.a
 * -Dinstalled names the device's other apps (comma-separated), each receiving shares of any type.
 * It prints the reply and the intents that the app started.
 */
package app.share;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ChannelExample {

    @Test
    public void run() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        for (String pkg : System.getProperty("installed", "").split(",")) {
            if (!pkg.isEmpty()) Reply.installReceiver(activity.getPackageManager(), pkg);
        }
        JSONObject call = new JSONObject(System.getProperty("call", "{\"method\":\"installedTargets\"}"));
        Map<String, Object> arguments = new HashMap<>();
        for (Iterator<String> keys = call.keys(); keys.hasNext(); ) {
            String key = keys.next();
            Object value = call.get(key);
            if (value instanceof JSONArray) {
                List<Object> list = new ArrayList<>();
                for (int i = 0; i < ((JSONArray) value).length(); i++) list.add(((JSONArray) value).get(i));
                value = list;
            }
            arguments.put(key, value);
        }
        List<Intent> started = new ArrayList<>();
        Reply reply = Reply.call(activity.bridge, call.getString("method"), arguments, () -> {
            for (Intent i; (i = shadowOf(activity).getNextStartedActivity()) != null; ) started.add(i);
        });
        System.out.println("reply: " + (!reply.answered ? "none within 10 s"
                : reply.notImplemented ? "notImplemented" : reply.value));
        for (Intent intent : started) {
            Intent inner = intent.getParcelableExtra(Intent.EXTRA_INTENT);
            Intent shared = inner != null ? inner : intent;
            System.out.println("started: " + intent + (inner != null ? " over " + inner : "")
                    + (shared.getExtras() != null ? " extras=" + shared.getExtras() : ""));
        }
    }
}
