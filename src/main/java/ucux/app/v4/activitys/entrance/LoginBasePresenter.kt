/*
 * Takes an access token through the shared login steps and reports the result to a LoginBaseView.
 * processLogin turns the token into a Boolean stream. LoginSubscriber consumes that stream: each
 * onNext advances a progress count, and onCompleted saves the login to the caches, starts push and
 * background threads, then reports success. LoginException carries a numeric code and an optional
 * token, so onError can tell a pending update or a first-use device apart from an ordinary
 * failure.
 */
package ucux.app.v4.activitys.entrance

import android.content.Context

import rx.Observable
import rx.Subscriber

import ucux.app.biz.PushBiz
import ucux.app.components.FirstLoginDelayDataLoaderRunnable
import ucux.app.hxchat.HXLoginThread
import ucux.app.managers.TheadPoolManager
import ucux.entity.base.AccessToken
import ucux.frame.app.printDebug
import ucux.mgr.cache.AppDataCache
import ucux.mgr.cache.PBCache
import ucux.mgr.cache.UserCache

open class LoginBasePresenter {

    val context: Context
    open val view: LoginBaseView

    constructor(context: Context, view: LoginBaseView) {
        this.context = context
        this.view = view
    }

    /**
     * Emits the token once, maps it to a single true, then completes, so a subscriber gets exactly
     * one onNext. For one token, LoginSubscriber.process goes from 0 to 1.
     */
    fun processLogin(token:AccessToken): Observable<Boolean> {
        return Observable.create<Any> { subscriber ->
                    subscriber.onNext(token)
                    subscriber.onCompleted()
                }
                .flatMap { Observable.just(true) }
                .doOnCompleted { "登录流程处理完成".printDebug(Tag) }
    }

   /**
    * onError switches on code. The factory methods attach the token so a handler can carry on with
    * it later.
    */
   class LoginException(msg: String, val code:Int):Exception(msg) {

        var accessToken: AccessToken? = null

        companion object {
            const val ERROR_CODE_HAS_NEW_VERSION = 100
            const val ERROR_MSG_HAS_NEW_VERSION = "有新版本，不继续登录流程"

            const val ERROR_CODE_DEVICE_FIRST_LOGIN = 200
            const val ERROR_MSG_DEVICE_FIRST_LOGIN = "设备第一次使用，进入验证码登陆流程，不继续登录流程"

            fun createHasNewVersionException(accessToken:AccessToken?):LoginException {
                val exception = LoginException(ERROR_MSG_HAS_NEW_VERSION, ERROR_CODE_HAS_NEW_VERSION)
                exception.accessToken = accessToken
                return exception
            }

            fun createDeviceFirstLoginException(accessToken:AccessToken?):LoginException {
                val exception = LoginException(ERROR_MSG_DEVICE_FIRST_LOGIN, ERROR_CODE_DEVICE_FIRST_LOGIN)
                exception.accessToken = accessToken
                return exception
            }
        }

    }

    /**
     * pwd is mutable because LoginPresenter fills it from the returned token after construction.
     * When isContinue is true, a resumed login skips showLoginStart.
     */
    class LoginSubscriber(val context: Context, val ucode: String, var pwd: String, val view: LoginBaseView, val isContinue:Boolean): Subscriber<Boolean>() {

        var process = 0

        override fun onStart() {
            super.onStart()
            if (!isContinue)
                view.showLoginStart()
        }


        override fun onNext(t: Boolean?) {
            // The post-increment gives the view the count before this task, while the log prints
            // the count after it. On the first emission the view gets 0 and the log shows 1.
            view.showLoginProcess(process++, LoginProcessCreator.TOTAL_TASK_COUNT)
            ("当前登录任务完成：" + process + " 总任务：" + LoginProcessCreator.TOTAL_TASK_COUNT).printDebug(Tag)
        }

        override fun onCompleted() {
            // All cache writes and thread starts share one try, so the first step that throws
            // skips the rest. showLoginSuccess still runs afterwards.
            try {
                AppDataCache.instance().userCode = ucode
                AppDataCache.instance().password = pwd
                AppDataCache.instance().saveCache()
                PBCache.setLastLoginUserCode(ucode)
                PBCache.setLastLoginAppEnv(AppDataCache.instance().appEnvType)
                UserCache.setFirstLoadValue(AppDataCache.instance().uid, false)
                UserCache.setLastLoginDate(AppDataCache.instance().uid)
                PushBiz.registXGPush(context)
                TheadPoolManager.getInstance().start(HXLoginThread())
            } catch (e: Exception) {
                e.printStackTrace()
            }
            view.showLoginSuccess()

            // This thread is started outside the try, after the view already shows success.
            TheadPoolManager.getInstance().start(FirstLoginDelayDataLoaderRunnable())
        }

        override fun onError(e: Throwable?) {
            if (e is LoginException) {
                // Codes other than these two match no branch, so nothing happens for them.
                when(e.code) {
                    LoginException.ERROR_CODE_HAS_NEW_VERSION -> {
                        // This case is only logged. LoginPresenter.checkUpdateVersion has already
                        // shown the update prompt before raising it.
                        e.message?.let { it.printDebug(Tag) }
                    }
                    LoginException.ERROR_CODE_DEVICE_FIRST_LOGIN -> {
                        // Only a LoginView gets the first-device switch; any other view gets no
                        // callback for this code.
                        if (view is LoginView)
                            view.showFirstDevLoginView(ucode, pwd, e.accessToken!!)
                    }
                }
            } else {
                // A null throwable leads to no view call.
                e?.let { view.showLoginFailed(it) }
            }
        }
    }

    protected companion object {
        /**
         * Subclasses can read Tag, but only this companion can assign it.
         */
        var Tag = "LoginPresenter"
            private set
    }
}
