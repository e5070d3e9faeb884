/*
 * A queue that takes handlers and gives the future of their work; handed in by the caller.
 */
package app.tasks;

import app.results.ResultFuture;

public interface TaskQueue {

    void register(Object handler);

    ResultFuture createFuture();
}
