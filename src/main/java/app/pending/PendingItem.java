/*
 * An item waiting in a caller's list.
 */
package app.pending;

public final class PendingItem {
}
