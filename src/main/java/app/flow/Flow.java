/*
 * A flow over the producer it was made from.
 */
package app.flow;

import app.core.FlowProducer;

public final class Flow {

    public final FlowProducer producer;

    public Flow(FlowProducer producer) {
        this.producer = producer;
    }
}
