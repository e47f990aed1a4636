/*
 * Runs each HomeworkApi call on the io scheduler and delivers its result on the main thread. While
 * the call runs, a loading message is shown, and the result or a readable error message goes to
 * the attached view. Every subscription goes into one composite, so detachView cancels whatever is
 * still running. attachView must come before a request, or no loading is shown and results are
 * dropped.
 */
package ucux.app.homework

import rx.Observable
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers
import rx.subscriptions.CompositeSubscription
import ucux.app.utils.ExceptionUtil
import ucux.entity.homework.Explain
import ucux.frame.api.HomeworkApi
import ucux.frame.mvp.DefaultSubscriber

/** Loads and sends homework data through HomeworkApi and answers through the attached view. */
class HomeworkPresenter {

    /**
     * Null once the view is detached; every call on it goes through ?., so a late callback does
     * nothing.
     */
    private var view: HomeworkMvpView? = null
    private val subscriptions = CompositeSubscription()

    fun attachView(view: HomeworkMvpView) {
        this.view = view
    }

    /** Drops the view and the requests still running for it. */
    fun detachView() {
        // clear() unsubscribes the running requests but keeps the composite usable, so a later
        // attachView can start new ones.
        subscriptions.clear()
        view = null
    }

    fun getFeedbackReasons() = request(HomeworkApi.getFeedbackReasons(), "正在加载...") { view?.renderFeedbackReasons(it) }

    fun getExplainDetail(pointId: Long) = request(HomeworkApi.getExplainDetail(pointId), "正在加载...") { view?.renderExplainDetail(it) }

    /** Each voice explain's local file is uploaded first, and the explain is sent with its url. */
    fun appendHomeworkAsk(pointId: Long, explains: List<Explain>) =
            request(Observable.from(explains).concatMap { e ->
                if (e.type != 2 || e.content.contains("://")) Observable.just(e)
                else HomeworkApi.uploadFile(e.content).map { url -> e.content = url; e }
            }.toList().flatMap { HomeworkApi.appendHomeworkAsk(pointId, it) }, "正在发送...") { view?.renderExplainDetail(it) }

    fun sendFeedback(pointId: Long, reasons: List<HomeworkApi.Reason>) =
            request(HomeworkApi.sendFeedback(pointId, reasons), "正在发送...") { view?.showSuccess("已反馈：" + it.joinToString("，")) }

    /**
     * The loading is shown before subscribing and hidden on onNext or onError. The error text
     * comes from ExceptionUtil.getMessage, so an IOException is shown as a network failure.
     */
    private fun <T> request(ob: Observable<T>, loading: String, render: (T) -> Unit) {
        view?.showLoading(loading)
        subscriptions.add(ob.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : DefaultSubscriber<T>() {
                    override fun onNext(t: T) {
                        view?.hideLoading()
                        render(t)
                    }

                    override fun onError(e: Throwable) {
                        view?.hideLoading()
                        view?.showError(ExceptionUtil.getMessage(e))
                    }
                }))
    }
}
