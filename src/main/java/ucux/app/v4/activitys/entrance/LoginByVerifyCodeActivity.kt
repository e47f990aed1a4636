/*
 * Completes a first-device login. onCreate reads the cached AccessToken and the user code from the
 * intent and shows the tel the code goes to. VerifyCodePresenter requests a code, and doVerify
 * trades the typed code for a new token through BaseApi. The new token is cached and passed to
 * LoginPresenter.continueLogin; showLoginSuccess then opens the home screen and closes this one.
 * The start, success and failure methods all share one loading dialog, loginDialog.
 */
package ucux.app.v4.activitys.entrance

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import java.util.Date

import kotlinx.android.synthetic.main.activity_login_by_verify_code.*

import ms.frame.network.MSApi

import self.lucio.component.sweetdialog.SweetAlertDialog

import ucux.app.R
import ucux.entity.base.AccessToken
import ucux.frame.activity.base.BaseActivityWithSkin
import ucux.frame.api.BaseApi
import ucux.frame.app.showExceptionMsg
import ucux.frame.mvp.DefaultSubscriber
import ucux.frame.util.AppUtil
import ucux.frame.util.DialogUtil
import ucux.lib.UxException
import ucux.mgr.cache.AppDataCache

/**
 * First login on this device: a code goes to the user's tel, and the token it gives back finishes
 * the login that the password started.
 */
class LoginByVerifyCodeActivity : BaseActivityWithSkin(), View.OnClickListener, LoginView, VerifyCodeView {
    private var loginDialog: SweetAlertDialog? = null
    /**
     * Set once in onCreate from the "extra_data" extra; tel reads through it on every access.
     */
    private lateinit var token: AccessToken
    private val tel: String get() = token.tel
    /**
     * Both presenters are built on first use; LoginPresenter is first touched in onCreate, where
     * it receives the user code.
     */
    private val mLoginPresenter by lazy { LoginPresenter(this, this) }
    private val mVerifyCodePresenter by lazy { VerifyCodePresenter(this) }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Any failure while loading, such as a missing or wrong-typed token extra, is caught and
        // passed to AppUtil.onActivityLoadError.
        try {
            super.onCreate(savedInstanceState)
            setContentView(R.layout.activity_login_by_verify_code)
            token = intent.getSerializableExtra("extra_data") as AccessToken
            // A missing user code becomes an empty string rather than null.
            mLoginPresenter.ucode = intent.getStringExtra("extra_string") ?: ""
            vcTelTxt.text = "首次在此设备登录，请验证手机号：$tel"
            vcCodeBtn.setOnClickListener(this)
            vcLoginBtn.setOnClickListener(this)
        } catch (ex: Exception) {
            ex.printStackTrace()
            AppUtil.onActivityLoadError(this, ex)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Lets the code presenter end its work and closes any loading dialog still open when the
        // screen goes away.
        mVerifyCodePresenter.onDestroy()
        DialogUtil.hideDialog(loginDialog)
    }

    override fun onClick(v: View?) {
        // The UxException that doVerify throws for an empty code, and any other error raised here,
        // is shown as a message instead of escaping the click.
        try {
            when (v?.id) {
                // The code is requested for the token's tel, not for a number the user types.
                R.id.vcCodeBtn -> mVerifyCodePresenter.getInnerVerifyCode(tel)
                R.id.vcLoginBtn -> doVerify()
            }
        } catch (ex: Exception) {
            ex.showExceptionMsg(this)
        }
    }

    private fun doVerify() {
        // Surrounding spaces are dropped, so " 1234 " is sent as "1234" and an input of only
        // spaces counts as empty.
        val code = vcCodeInput.text.trim().toString()
        if (code.isEmpty()) throw UxException("请输入短信验证码")
        // The dialog opens before the request; showLoginSuccess or showLoginFailed closes it.
        showLoginStart()
        BaseApi.getAppTokenByVerifyCode(tel, code)
                .compose(MSApi.ApiSchedulers<AccessToken>())
                .subscribe(object : DefaultSubscriber<AccessToken>() {
                    override fun onNext(t: AccessToken) {
                        // The confirmed token replaces the first-device one that startLogin cached.
                        t.setLastLoginDate(Date())
                        AppDataCache.instance().setAccessToken(t)
                        mLoginPresenter.continueLogin(t)
                    }

                    override fun onError(e: Throwable) {
                        // A failed check closes the dialog and shows the error, so the user can
                        // type again or ask for a new code.
                        showLoginFailed(e)
                    }
                })
    }

    /**
     * VerifyCodePresenter calls this to enable or disable the get-code button and set its text.
     */
    override fun setCodeButtonState(enable: Boolean, content: String) {
        vcCodeBtn.isEnabled = enable
        vcCodeBtn.text = content
    }

    override fun showLoginStart() {
        DialogUtil.hideDialog(loginDialog)
        loginDialog = AppUtil.showLoading(this, "正在登录...")
    }

    /**
     * Step progress is not shown here; the loading dialog stays open until success or failure.
     */
    override fun showLoginProcess(process: Int, total: Int) {}

    override fun showLoginSuccess() {
        DialogUtil.hideDialog(loginDialog)
        ucux.app.utils.IntentUtil.runHomeActy(this)
        finish()
    }

    override fun showLoginFailed(e: Throwable) {
        DialogUtil.hideDialog(loginDialog)
        AppUtil.showExceptionMsg(this, e)
    }

    /**
     * Reaching the first-device step again means the code did not confirm the device, so it is
     * reported as a failure that asks for a new code.
     */
    override fun showFirstDevLoginView(ucode: String, pwd: String, token: AccessToken) {
        showLoginFailed(UxException("验证未通过，请重新获取验证码"))
    }

    /**
     * These do nothing on this screen.
     */
    override fun showForceUpdateVersion(token: AccessToken) {}
    override fun showSuggestUpdateVersion(token: AccessToken) {}
    override fun showEnvironmentSwitch() {}

    companion object {
        /**
         * Builds the intent that onCreate reads: the user code under extra_string and the token
         * under extra_data.
         */
        fun newIntent(context: Context, ucode: String, pwd: String, token: AccessToken): Intent =
                Intent(context, LoginByVerifyCodeActivity::class.java)
                        .putExtra("extra_string", ucode)
                        .putExtra("extra_extra", pwd)
                        .putExtra("extra_data", token)
    }
}
