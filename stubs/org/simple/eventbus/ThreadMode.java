// Stand-in for ThreadMode of the simple EventBus library (org.simple.eventbus; not served by any registry).
package org.simple.eventbus;

/** Where a subscriber method runs: the main thread, the posting thread, or a background thread. */
public enum ThreadMode {
    MAIN, POST, ASYNC
}
