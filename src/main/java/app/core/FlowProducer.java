/*
 * The value and source that a Flow is made from.
 */
package app.core;

import app.sources.FlowSource;

public final class FlowProducer {

    public final int value;
    public final FlowSource source;

    public FlowProducer(int value, FlowSource source) {
        this.value = value;
        this.source = source;
    }
}
