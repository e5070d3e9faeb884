/*
 * Takes what ResourceUtils hands on; handed in by the caller.
 */
package app.sink;

public interface ResultSink {

    void accept(Object value);
}
