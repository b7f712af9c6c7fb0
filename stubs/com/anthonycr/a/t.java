// Stand-in for the small reactive library's producer (com.anthonycr.bonsai, not served to this
// build), under the name TabsBookmarksFragment calls.
package com.anthonycr.a;

/**
 * The work of an {@link s}: given the {@link v} to emit items to and complete.
 */
public abstract class t {

    /**
     * @param subscriber the {@link v} of this run
     */
    public abstract void a(Object subscriber);
}
