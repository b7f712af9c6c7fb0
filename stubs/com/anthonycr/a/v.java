// Stand-in for the small reactive library's subscriber handle (com.anthonycr.bonsai, not served to
// this build), under the name TabsBookmarksFragment calls.
package com.anthonycr.a;

/**
 * Given to the work of an {@link s}: passes items on to the consumer, on the delivery scheduler,
 * until completed.
 */
public final class v {

    private final u consumer;
    private final r deliverOn;
    private boolean completed;

    v(u consumer, r deliverOn) {
        this.consumer = consumer;
        this.deliverOn = deliverOn;
    }

    /**
     * Emits an item; ignored once completed.
     */
    public synchronized void a(final Object item) {
        if (completed) {
            return;
        }
        if (deliverOn == null) {
            consumer.a(item);
        } else {
            deliverOn.a(() -> consumer.a(item));
        }
    }

    /**
     * Completes: no item is passed on after this.
     */
    public synchronized void a() {
        completed = true;
    }
}
