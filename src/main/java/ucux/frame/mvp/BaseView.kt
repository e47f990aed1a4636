package ucux.frame.mvp

/** The request feedback every screen gives. */
interface BaseView {
    fun showRequestLoading(msg: String = "请稍后...")
    fun hideRequestLoading()
    fun showRequestError(e: Throwable?)
}
