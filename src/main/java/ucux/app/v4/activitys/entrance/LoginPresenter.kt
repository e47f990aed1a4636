/*
 * Runs password and verification-code logins for a LoginView. Both entry points remember ucode and
 * hand a token request to startLogin. startLogin stores the token, stops the chain with a
 * LoginException when an update is pending or the device is new, and otherwise runs processLogin
 * into a LoginSubscriber. continueLogin resumes from a token the view already holds. onLogoClick
 * counts quick taps to open the environment switch.
 */
package ucux.app.v4.activitys.entrance

import android.content.Context

import java.io.UnsupportedEncodingException
import java.security.NoSuchAlgorithmException
import java.util.Date

import ms.frame.network.MSApi

import rx.Observable
import rx.android.schedulers.AndroidSchedulers
import rx.functions.Func1
import rx.schedulers.Schedulers

import ucux.entity.base.AccessToken
import ucux.enums.UpdateType
import ucux.frame.api.BaseApi
import ucux.frame.biz.CommonBiz
import ucux.mgr.cache.AppDataCache

class LoginPresenter(context: Context, override val view: LoginView) : LoginBasePresenter(context, view) {

    /**
     * Start of the current tap window in milliseconds; clickCnt holds the number of taps inside
     * that window.
     */
    internal var downMillis = 0L
    internal var clickCnt = 0

    /**
     * Kept so that startLogin and continueLogin can pass it to the subscriber and to the
     * first-device view.
     */
    var ucode = ""
    fun startPasswordLogin(ucode:String, pwd:String) {
        this.ucode = ucode
        val ob = BaseApi.getAccessToken(ucode, BaseApi.wrapMd5Password(pwd))
        startLogin(ob)
    }

    @Throws(UnsupportedEncodingException::class, NoSuchAlgorithmException::class)
    fun startVerifyCodeLogin(ucode: String, verifyCode:String) {
        this.ucode = ucode
        val ob = BaseApi.getAppTokenByVerifyCode(ucode, verifyCode)
        startLogin(ob)
    }

    private fun startLogin(ob:Observable<AccessToken>) {
        // pwd starts empty and is filled from the returned token in the first flatMap.
        val subscriber = LoginSubscriber(context, ucode, "", view, false)
        // Token handling runs on the main thread because checkUpdateVersion calls view methods.
        ob.observeOn(AndroidSchedulers.mainThread())
                .flatMap(object : Func1<AccessToken, Observable<AccessToken>> {
                    override fun call(it: AccessToken): Observable<AccessToken> {

                        // The password saved on completion is the one in the token, not the one
                        // typed.
                        subscriber.pwd = it.Pwd
                        it.setLastLoginDate(Date())

                        AppDataCache.instance().setAccessToken(it)
                        val hasNewVersion = checkUpdateVersion(it)
                        // The version check runs first. A first-use token that also has an update
                        // pending only produces the new-version error.
                        return if (hasNewVersion)
                            Observable.error(LoginException.createHasNewVersionException(it))
                        else
                            if (it.IsFirstDev)
                                Observable.error(LoginException.createDeviceFirstLoginException(it))
                            else
                                Observable.just(it)
                    }
                })
                .observeOn(Schedulers.io())
                .flatMap(object : Func1<AccessToken, Observable<Boolean>> {
                    override fun call(accessToken: AccessToken): Observable<Boolean> {
                        return processLogin(accessToken)
                    }

                })
                .compose(MSApi.ApiSchedulers<Boolean>())
                .subscribe(subscriber)
    }

    /**
     * A first-use token reopens the verification view. Otherwise processLogin runs directly with
     * no version check, and isContinue is true so showLoginStart is skipped.
     */
    fun continueLogin(token:AccessToken) {
        if (token.IsFirstDev)
            view.showFirstDevLoginView(ucode, token.Pwd, token)
        else
            processLogin(token)
                .compose(MSApi.ApiSchedulers<Boolean>())
                .subscribe(LoginSubscriber(context, ucode, token.Pwd, view, true))

    }

    /**
     * Returns true for Force and Suggest after showing the matching prompt, and false for any
     * other type. Example: Suggest shows the suggest prompt and returns true, and startLogin then
     * fails with code 100.
     */
    fun checkUpdateVersion(token:AccessToken):Boolean {
        val ver = token.ver
        val type = CommonBiz.checkUpdateVersion(ver)
        var hasNewVersion = true
        when(type) {
            UpdateType.Force -> view.showForceUpdateVersion(token)
            UpdateType.Suggest -> view.showSuggestUpdateVersion(token)
            else -> hasNewVersion = false
        }

        return hasNewVersion
    }

    fun onLogoClick() {
        val elapsed = System.currentTimeMillis() - downMillis
        // The window is measured from its first tap, not from the previous tap. A tap more than
        // 1500 ms after that first tap starts a new window with count 1.
        if (elapsed > 1500) {
            downMillis = System.currentTimeMillis()
            clickCnt = 1
        } else {
            clickCnt++
        }

        // Five taps 200 ms apart reach count 5 at 800 ms, which opens the switch and resets the
        // count to 0.
        if (clickCnt >= TARGET_COUNT) {
            clickCnt = 0
            view.showEnvironmentSwitch()
        }
    }

    companion object {
        const val TARGET_COUNT = 5
    }
}
