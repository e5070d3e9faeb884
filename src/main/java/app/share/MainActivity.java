/*
 * The app's activity. It creates the ShareBridge that the channel host hands its calls to, and
 * marks a share as launched when it is paused because the share target came to the front.
 */
package app.share;

import android.app.Activity;
import android.os.Bundle;

public class MainActivity extends Activity {

    /** The bridge the channel host reaches; made in onCreate. */
    public ShareBridge bridge;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        bridge = new ShareBridge(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        bridge.shareLaunched = true;
    }
}
