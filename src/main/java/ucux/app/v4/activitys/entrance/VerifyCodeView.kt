package ucux.app.v4.activitys.entrance

import ucux.frame.mvp.BaseView

/** A screen with a get-code button that VerifyCodePresenter counts down on. */
interface VerifyCodeView : BaseView {
    fun setCodeButtonState(enable: Boolean, content: String)
}
