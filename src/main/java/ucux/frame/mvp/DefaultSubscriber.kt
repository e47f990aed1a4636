/*
 * A Subscriber whose callbacks do nothing, so subclasses override only what they need.
 */
package ucux.frame.mvp

import rx.Subscriber

open class DefaultSubscriber<T> : Subscriber<T>() {
    override fun onCompleted() {}
    override fun onError(e: Throwable) {}
    override fun onNext(t: T) {}
}
