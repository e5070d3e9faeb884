/*
 * The future that a TaskQueue gives for its registered work.
 */
package app.results;

public interface ResultFuture {
}
