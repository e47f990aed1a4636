package ucux.app.v4.activitys.entrance

/** What a login screen shows while LoginSubscriber runs the login. */
interface LoginBaseView {
    fun showLoginStart()
    fun showLoginProcess(process: Int, total: Int)
    fun showLoginSuccess()
    fun showLoginFailed(e: Throwable)
}
