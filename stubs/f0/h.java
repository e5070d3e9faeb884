/*
 * Stand-in for the concurrent-futures completer (androidx is not served): a(value) sets its future,
 * c(throwable) fails it; the first call wins.
 */
package f0;

import java.util.concurrent.CompletableFuture;

public final class h {

    public final CompletableFuture<Object> future = new CompletableFuture<>();

    public boolean a(Object value) {
        return future.complete(value);
    }

    public boolean c(Throwable throwable) {
        return future.completeExceptionally(throwable);
    }
}
