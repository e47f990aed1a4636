package ucux.frame.mvp

import android.content.Context

/** What a presenter shows through its view while it works. */
interface MvpView {
    fun context(): Context
    fun showLoading(message: String?) {}
    fun hideLoading() {}
    fun showError(message: String?) {}
}
