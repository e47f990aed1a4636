/*
 * Runs the login screen, which has two tabs: account plus password, and phone plus SMS code. Taps
 * go through onClick, where doLogin checks the input and hands it to LoginPresenter. The presenter
 * reports back through the LoginView callbacks, and every one of them drives the single shared
 * loginDialog. The launching intent's "extra_type" can add one extra behaviour on create and on
 * each new intent: an error alert, an update check, or an automatic re-login. A long press on the
 * logo and the environment action sheet let the user change which server environment the login
 * targets.
 */
package ucux.app.v4.activitys.entrance

import android.content.Intent
import android.os.Bundle
import android.support.design.widget.TabLayout
import android.view.Gravity
import android.view.View

import easy.android.listener.LiteTabSelectedListener
import easy.kotlin.orDefault

import kotlinx.android.synthetic.main.activity_login_by_type.*

import ms.tool.DeviceUtil
import ms.tool.IntentUtil
import ms.view.ClearEditText

import self.lucio.component.sweetdialog.SweetAlertDialog

import ucux.app.App
import ucux.app.R
import ucux.app.UXApp
import ucux.app.managers.InputChecker
import ucux.app.v4.activitys.user.findpsd.FindPsdActivity
import ucux.app.v4.activitys.user.register.RegisterTypeChoiceActivity
import ucux.entity.base.AccessToken
import ucux.entity.base.UpdateVer
import ucux.enums.UpdateType
import ucux.frame.activity.base.BaseActivityWithSkin
import ucux.frame.app.showExceptionMsg
import ucux.frame.biz.CommonBiz
import ucux.frame.builder.AlertBuilder
import ucux.frame.delegate.DelegateManager
import ucux.frame.util.AppUtil
import ucux.frame.util.DialogUtil
import ucux.lib.UxException
import ucux.lib.env.AppEnvBase
import ucux.lib.env.AppEnvDef
import ucux.lib.env.AppEnvType
import ucux.mgr.cache.AppDataCache
import ucux.mgr.cache.PBCache

class LoginByTypeActivity : BaseActivityWithSkin(), View.OnClickListener,
        LoginView, VerifyCodeView {
    /**
     * One dialog instance is reused for progress, update prompts and failure messages. Each path
     * either replaces it or changes its alert type, and onDestroy hides whatever is left.
     */
    internal var loginDialog: SweetAlertDialog? = null
    /**
     * Lazy, so each presenter is built on first use rather than at construction. This activity is
     * passed in as the presenter's view.
     */
    internal val mLoginPresenter: LoginPresenter by lazy {
        LoginPresenter(this, this)
    }
    internal val mVerifyCodePresenter: VerifyCodePresenter by lazy {
        VerifyCodePresenter(this)
    }

    private val onLongClickListener: View.OnLongClickListener = LogoLongClickListener(this)

    /**
     * Besides handling real tab changes, onTabSelected(position) is called directly by
     * initUiValues to reset the visible input group.
     */
    private val onTabChangedListener = object : LiteTabSelectedListener() {
        override fun onTabSelected(tab: TabLayout.Tab?) {
            onTabSelected(tab?.position.orDefault())
        }

        // Position 1 is the SMS-code tab, matching the addTab order in initViews. Any other
        // position shows the account-and-password group.
        fun onTabSelected(position: Int) {
            try {
                when (position) {
                    1 -> {
                        accTypeRootGrp.visibility = View.GONE
                        codeTypeRootGrp.visibility = View.VISIBLE
                    }
                    else -> {
                        accTypeRootGrp.visibility = View.VISIBLE
                        codeTypeRootGrp.visibility = View.GONE
                    }
                }
            } catch (ex: Exception) {
                ex.printStackTrace()
                ex.showExceptionMsg(this@LoginByTypeActivity)
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        try {
            // Raised before super.onCreate and lowered in onDestroy, so it spans the whole life of
            // this screen.
            UXApp.isLoginActivity = true
            super.onCreate(savedInstanceState)
            AppDataCache.instance().isInitFromLogin = true
            setContentView(R.layout.activity_login_by_type)
            applyTransparentStatusBar()
            initViews()
            // Must run before handleRunType, because TYPE_RELOGIN submits only when these restored
            // fields are filled.
            initUiValues()
            handleRunType()
        } catch (ex: Exception) {
            ex.printStackTrace()
            // Any failure during setup is handed to AppUtil.onActivityLoadError instead of
            // crashing.
            AppUtil.onActivityLoadError(this, ex)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        try {
            mVerifyCodePresenter.onDestroy()
            DialogUtil.hideDialog(loginDialog)
        } catch (ex: Exception) {
            ex.printStackTrace()
        }
        // Kept outside the try, so the flag is reset even when cleanup throws.
        UXApp.isLoginActivity = false
    }

    override fun onNewIntent(intent: Intent?) {
        try {
            super.onNewIntent(intent)
            // Replaces the stored intent so that handleRunType reads the new extras, not those
            // that first launched the activity.
            setIntent(intent)
            initUiValues()
            handleRunType()
        } catch (ex: Exception) {
            ex.printStackTrace()
        }
    }

    private fun initViews() {
        logoImgV.setOnClickListener(this)
        logoImgV.setOnLongClickListener(onLongClickListener)
        loginTxtV.setOnClickListener(this)
        hotPhoneTv.text = App.instance().areaConfig.appServiceTel
        hotPhoneTv.setOnClickListener(this)
        forgetTxtV.setOnClickListener(this)
        registTxtV.setOnClickListener(this)

        // Clearing the account also empties the password, so a restored password is never left
        // paired with a different account.
        accTypeAccInput.setOnEditTextClearListener(object : ClearEditText.OnEditTextClearListener {
            override fun onEditTextCleared() {
                try {
                    accTypePwdInput.setText("")
                } catch (ex: Exception) {
                    ex.printStackTrace()
                }

            }
        })

        // The order of these tabs fixes positions 0 and 1, which onTabSelected,
        // getCurrentInputAccountString and doLogin all test.
        loginTab.addTab(loginTab.newTab().setText("账号登录"))
        loginTab.addTab(loginTab.newTab().setText("验证码登录"))
        loginTab.setOnTabSelectedListener(onTabChangedListener)
        codeTypeCodeBtn.setOnClickListener(this)

    }

    private fun initUiValues() {
        // Restores the environment that PBCache saved for the last login and labels the login
        // button with its description.
        AppDataCache.instance().appEnv = AppEnvBase.instance(PBCache.getLastLoginAppEnv())
        loginTxtV.text = "登录" + AppDataCache.instance().appEnvDesc
        // Called directly because select() on a tab that is already selected fires
        // onTabReselected, not onTabSelected. Without this call the group visibility would not be
        // reset.
        onTabChangedListener.onTabSelected(0)
        loginTab.getTabAt(0)?.select()
        val phoString = PBCache.getLastLoginUserCode()
        val pwdStr = PBCache.getLastLoginPsd()
        // The saved account fills both tabs, but the saved password fills only the password tab.
        if (!phoString.isNullOrEmpty()) {
            accTypeAccInput.setText(phoString)
            accTypeAccInput.setSelection(phoString.length)

            codeTypeAccInput.setText(phoString)
            codeTypeAccInput.setSelection(phoString.length)
        }
        if (!pwdStr.isNullOrEmpty()) {
            accTypePwdInput.setText(pwdStr)
            accTypePwdInput.setSelection(pwdStr.length)
        }
    }

    private fun handleRunType() {

        // A missing extra gives 0, which matches no case, so a plain launch does nothing extra
        // here.
        val type = intent.getIntExtra("extra_type", 0)
        when (type) {
            TYPE_TOKEN_DENY -> {
                val msg = intent.getStringExtra("extra_string")
                // Shows a non-cancellable error alert carrying the text from "extra_string".
                AlertBuilder.buildAlert(this, msg, null, null,
                        null, false, true, true, AlertBuilder.ERROR_TYPE)
            }
        //强制更新
            TYPE_FORCE_UPDATE -> {
                try {
                    // If the extra is missing, the cast throws. The catch below only prints the
                    // error, so no dialog appears.
                    val ver = intent.getSerializableExtra("extra_data") as UpdateVer
                    val updateType = CommonBiz.checkUpdateVersion(ver)
                    // The loading dialog has to exist first, because renderForceUpdate and
                    // renderSuggestUpdate only reconfigure the current loginDialog. With
                    // UpdateType.None, no dialog is created.
                    if (updateType != UpdateType.None) {
                        loginDialog = AlertBuilder.buildLoadingAlert(this,
                                "检查更新中...")
                        loginDialog?.show()
                    }
                    when (updateType) {
                        UpdateType.Force -> renderForceUpdate(ver)
                        // The token is null, so "later" in this dialog just closes it.
                        UpdateType.Suggest -> renderSuggestUpdate(ver, null)
                        else -> {
                        }
                    }

                } catch (ex: Exception) {
                    ex.printStackTrace()
                }

            }
            TYPE_RELOGIN -> {
                // Submits automatically only when both saved fields were restored. performClick
                // goes through onClick, so a validation error is shown as a message.
                if (!accTypeAccInput.text.isNullOrEmpty() &&
                        !accTypePwdInput.text.isNullOrEmpty()) {
                    loginTxtV.performClick()
                }
            }
        }
    }

    /**
     * Reads the account from whichever tab is selected, with whitespace trimmed. Any error gives
     * an empty string.
     */
    private fun getCurrentInputAccountString(): String {
        return try {
            (if (loginTab.selectedTabPosition == 1)
                codeTypeAccInput.text.trim()
            else
                accTypeAccInput.text.trim()).toString()
        } catch (ex: Exception) {
            ex.printStackTrace()
            ""
        }
    }

    override fun onClick(v: View?) {
        try {
            when (v?.id) {
                R.id.logoImgV -> mLoginPresenter.onLogoClick()
                R.id.loginTxtV -> doLogin()
                R.id.registTxtV -> {
                    val telCache: String = getCurrentInputAccountString()
                    // The register screen gets the typed account as a prefill only when one was
                    // entered.
                    if (telCache.isEmpty())
                        startActivity(RegisterTypeChoiceActivity::class.java)
                    else
                        startActivity(RegisterTypeChoiceActivity::class.java,
                                Bundle().apply { putString("extra_extra", telCache) })
                }
                R.id.forgetTxtV -> startActivity(
                        FindPsdActivity.newIntent(mActivity, getCurrentInputAccountString()))
                // Dashes are removed before dialing, for example "12-34" becomes "1234".
                R.id.hotPhoneTv -> IntentUtil.callPhone(this, App.instance().areaConfig.appServiceTel.replace("-", ""))
                R.id.codeTypeCodeBtn -> doGetVerifyCode()
            }
        } catch (ex: Exception) {
            ex.printStackTrace()
            ex.showExceptionMsg(this)
        }
    }

    /**
     * The phone text is read when the runnable fires, so the request uses the latest input.
     */
    private val verifyCodeRunnable = Runnable {
        val tel = codeTypeAccInput.text.trim().toString()
        mVerifyCodePresenter.getInnerVerifyCode(tel)
    }

    // Collapses repeated taps into a single request
    private fun doGetVerifyCode() {
        // Each tap cancels the pending runnable and posts it again 100 ms later. Only a tap
        // followed by 100 ms with no further tap sends the request.
        UXApp.instance().handler.removeCallbacks(verifyCodeRunnable)
        UXApp.instance().handler.postDelayed(verifyCodeRunnable, 100)
    }

    /**
     * VerifyCodePresenter supplies both the enabled state and the label of the code button.
     */
    override fun setCodeButtonState(enable: Boolean, content: String) {
        try {
            codeTypeCodeBtn.isEnabled = enable
            codeTypeCodeBtn.text = content
        } catch (ex: Exception) {
            ex.printStackTrace()
        }

    }

    /**
     * Does nothing when loginDialog is null. Confirm starts the APK download and closes the
     * dialog. The dialog cannot be dismissed by the back key or by an outside touch.
     */
    private fun renderForceUpdate(ver: UpdateVer) {
        loginDialog?.changeAlertType(SweetAlertDialog.WARNING_TYPE)
        loginDialog?.setTitleText("发现新版本")
        loginDialog?.setContentText(ver.minVerWords)
        loginDialog?.contenTextView?.gravity = Gravity.LEFT
        loginDialog?.setCancelText("稍后更新")
                ?.setConfirmText("立即更新")
                ?.setConfirmClickListener {
                    ucux.app.utils.IntentUtil.runDownloadApkActy(mActivity, true)
                    loginDialog?.dismiss()
                }
                ?.setCancelable(false)
        loginDialog?.setCanceledOnTouchOutside(false)
    }

    /**
     * Requires loginDialog to exist, because the last line dereferences it with !!. The same
     * dialog serves the startup check (token null) and a paused login (token present).
     */
    private fun renderSuggestUpdate(ver: UpdateVer, token: AccessToken?) {
        loginDialog?.changeAlertType(SweetAlertDialog.WARNING_TYPE)
        loginDialog?.setTitleText("发现新版本")
        loginDialog?.contenTextView?.gravity = Gravity.LEFT
        loginDialog?.setContentText(ver.curVerWords)
        loginDialog?.setConfirmText("立即更新")
                ?.setConfirmClickListener {
                    try {
                        ucux.app.utils.IntentUtil.runDownloadApkActy(mActivity, true)
                        loginDialog!!.dismiss()
                    } catch (ex: Exception) {
                        ex.printStackTrace()
                    }
                }
                ?.setCancelText("以后再说")
                ?.setCancelClickListener {
                    // "Later" reuses the same dialog as the login progress view and resumes the
                    // login with the token it was given. With no token, as for the check at start,
                    // it only closes the dialog.
                    if (token == null) loginDialog?.dismiss()
                    else try {
                        // Turns the prompt back into a progress view. Removing the cancel button
                        // and its listener keeps a second tap from resuming the login twice.
                        loginDialog!!.changeAlertType(SweetAlertDialog.PROGRESS_TYPE)
                        loginDialog!!.contenTextView.gravity = Gravity.LEFT
                        loginDialog!!.setTitleText("")
                        loginDialog!!.setContentText("正在登录...")
                        loginDialog!!.showCancelButton(false)
                        loginDialog!!.setCancelClickListener(null)
                        mLoginPresenter.continueLogin(token!!)
                    } catch (ex: Exception) {
                        loginDialog?.dismiss()
                        AppUtil.showExceptionMsg(mActivity, ex)
                    }
                }
                ?.setCancelable(false)
        loginDialog!!.setCanceledOnTouchOutside(false)
    }

    /**
     * The presenter pauses the login and passes its token. The version text comes from token.ver,
     * and the token is kept so the login can resume.
     */
    override fun showSuggestUpdateVersion(token: AccessToken) {
        renderSuggestUpdate(token.ver, token)
    }

    override fun showForceUpdateVersion(token: AccessToken) {
        renderForceUpdate(token.ver)
    }

    /**
     * Moves a login that needs SMS confirmation to LoginByVerifyCodeActivity, passing it the
     * credentials and token. This activity is not finished.
     */
    override fun showFirstDevLoginView(ucode: String, pwd: String, token: AccessToken) {
        DialogUtil.hideDialog(loginDialog)
        LoginByVerifyCodeActivity.newIntent(this, ucode, pwd, token)
                .let { startActivity(it) }
    }

    override fun showLoginProcess(process: Int, total: Int) {
        // Integer percentage. For example, process 3 of total 4 gives 300 / 4 = 75. A total of 0
        // throws ArithmeticException.
        renderLoginProgress(process * 100 / total)
    }

    private fun renderLoginProgress(progress: Int) {
        loginDialog?.progressHelper?.setProgressText(progress)
    }

    override fun showLoginStart() {
        // Any earlier dialog is hidden and replaced, so each login attempt starts with a fresh
        // progress dialog.
        DialogUtil.hideDialog(loginDialog)
        loginDialog = SweetAlertDialog(this, SweetAlertDialog.PROGRESS_TYPE)
        loginDialog!!.setTitleText("")
                .setContentText("正在登录...")
        loginDialog!!.setCancelable(false)
        loginDialog!!.setShowProgressStyle(true)
        loginDialog!!.show()
    }

    override fun showLoginSuccess() {
        // Opens home and closes the login screen. The toast then uses mActivity after finish.
        DialogUtil.hideDialog(loginDialog)
        ucux.app.utils.IntentUtil.runHomeActy(mActivity)
        finish()
        AppUtil.showToast(mActivity, "登录成功，欢迎来到示例。")
    }

    override fun showLoginFailed(e: Throwable) {
        renderLoginFaield(e.message)
    }

    private fun renderLoginFaield(msg: String?) {
        // Reuses the open progress dialog by switching it to error type, or builds a new one if
        // none is showing. Unlike the progress view, a failure can be dismissed.
        if (loginDialog == null || loginDialog!!.isDissmissed) {
            loginDialog = SweetAlertDialog(mActivity, SweetAlertDialog.ERROR_TYPE)
            loginDialog!!.setCancelable(true)
            loginDialog!!.setCanceledOnTouchOutside(true)
        } else {
            loginDialog!!.changeAlertType(SweetAlertDialog.ERROR_TYPE)
            loginDialog!!.setCancelable(true)
            loginDialog!!.setCanceledOnTouchOutside(true)
        }

        loginDialog!!.setTitleText("")
                .setContentText("登录失败,原因:$msg。请检查网络或联系示例客服：400-000-0000")
        loginDialog!!.show()
    }

    @Throws(UxException::class)
    private fun doLogin() {
        // Checks run in this order: network, account, then the tab-specific secret. Each failure
        // throws UxException, which onClick catches and shows.
        if (!DeviceUtil.isOnLine(this))
            throw UxException("当前无网络连接，请检查你的网络！")
        val userAcc = getCurrentInputAccountString()
        if (!InputChecker.isValidAccount(userAcc))
            throw UxException(InputChecker.getInValidAccountTipStr())

        if (loginTab.selectedTabPosition == 1) {
            val verifyCode = codeTypePwdInput.text.trim().toString()
            // The SMS code is only checked for being non-empty, while the password goes through
            // InputChecker.
            if (verifyCode.isEmpty()) throw UxException("请输入短信验证码")
            mLoginPresenter.startVerifyCodeLogin(userAcc, verifyCode)

        } else {
            val userPwd = accTypePwdInput.text.trim().toString()
            if (!InputChecker.isValidPassword(userPwd))
                throw UxException(InputChecker.getInvalidPsdTipStr())
            mLoginPresenter.startPasswordLogin(userAcc, userPwd)
        }
    }

    override fun showEnvironmentSwitch() {
        // Sheet indices 0, 1 and 2 map to DEV, TEST and PRD in label order. Choosing the
        // environment already active does nothing.
        AlertBuilder.buildActionSheet(this, "开发版", "测试版", "正式版") { _, index ->
            val envType = AppDataCache.instance().appEnvType
            when (index) {
                0 -> if (envType != AppEnvType.DEV)
                    onEnvSwitch(AppEnvType.DEV)
                1 -> if (envType != AppEnvType.TEST)
                    onEnvSwitch(AppEnvType.TEST)
                2 -> if (envType != AppEnvType.PRD)
                    onEnvSwitch(AppEnvType.PRD)
            }
        }.show()
    }

    /**
     * Updates the global app secret, the cached environment and the button label, then calls
     * DelegateManager.clearApi.
     */
    private fun onEnvSwitch(type: AppEnvType) {
        val appEnv = AppEnvBase.instance(type)
        AppEnvDef.APP_SECRET = appEnv.appSecret
        AppDataCache.instance().appEnv = appEnv
        loginTxtV.text = "登录" + appEnv.desc
        DelegateManager.instance().clearApi()
    }

    companion object {
        /**
         * These are the values of "extra_type" that handleRunType acts on. Any other value is
         * ignored.
         */
        const val TYPE_TOKEN_DENY = 1
        const val TYPE_FORCE_UPDATE = 2
        const val TYPE_RELOGIN = 3
    }
}
