/*
 * A source that a FlowProducer draws from.
 */
package app.sources;

public interface FlowSource {
}
