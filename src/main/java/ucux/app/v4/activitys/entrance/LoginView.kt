package ucux.app.v4.activitys.entrance

import ucux.entity.base.AccessToken

/** A login screen that also handles updates, first-device logins and the environment switch. */
interface LoginView : LoginBaseView {
    fun showFirstDevLoginView(ucode: String, pwd: String, token: AccessToken)
    fun showForceUpdateVersion(token: AccessToken)
    fun showSuggestUpdateVersion(token: AccessToken)
    fun showEnvironmentSwitch()
}
