/*
 * Makes a Flow from a producer.
 */
package app.flow;

import app.core.FlowProducer;

public final class FlowFactory {

    public static Flow create(FlowProducer producer) {
        return new Flow(producer);
    }
}
