/*
 * Stand-in for the channel host's result type (the host's library is not served); the host hands
 * a ReplyResult.
 */
package channel;

public interface ChannelResult {
}
