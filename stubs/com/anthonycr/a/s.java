// Stand-in for the small reactive library's stream (com.anthonycr.bonsai, not served to this
// build), under the names TabsBookmarksFragment calls.
package com.anthonycr.a;

/**
 * Runs a piece of work ({@link t}) on one scheduler and hands what it emits to a consumer
 * ({@link u}) on another: {@code s.a(work).a(r.d()).b(r.c()).a(consumer)}. Without schedulers both
 * happen on the subscribing thread.
 */
public final class s {

    private final t work;
    private r workOn;
    private r deliverOn;

    private s(t work) {
        this.work = work;
    }

    public static s a(t work) {
        return new s(work);
    }

    /**
     * Runs the work on this scheduler.
     */
    public s a(r scheduler) {
        workOn = scheduler;
        return this;
    }

    /**
     * Delivers the items on this scheduler.
     */
    public s b(r scheduler) {
        deliverOn = scheduler;
        return this;
    }

    /**
     * Starts the work; its items go to the consumer.
     */
    public void a(u consumer) {
        final v subscriber = new v(consumer, deliverOn);
        if (workOn == null) {
            work.a(subscriber);
        } else {
            workOn.a(() -> work.a(subscriber));
        }
    }
}
