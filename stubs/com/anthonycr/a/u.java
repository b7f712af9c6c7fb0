// Stand-in for the small reactive library's consumer (com.anthonycr.bonsai, not served to this
// build), under the name TabsBookmarksFragment calls.
package com.anthonycr.a;

/**
 * Receives the items an {@link s} emits.
 */
public abstract class u {

    public abstract void a(Object item);
}
