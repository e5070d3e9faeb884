/*
 * Answers a channel reply with a value; posted to the UI thread by the background jobs. The kind
 * code tells the jobs apart (21 saveToDownloads, 22 shareTo) and every kind answers the same way.
 */
package app.ui;

import plugin.ReplyResult;

public final class UiCallback implements Runnable {

    public final ReplyResult callback;
    public final int kind;
    public final Object value;

    public UiCallback(ReplyResult callback, int kind, Object value) {
        this.callback = callback;
        this.kind = kind;
        this.value = value;
    }

    @Override
    public final void run() {
        callback.success(value);
    }
}
