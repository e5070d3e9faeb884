/*
 * Stand-in for the concurrent-futures resolver (androidx is not served): q attaches the completer
 * and answers a debug label.
 */
package f0;

public interface i_2 {

    Object q(h completer);
}
