/*
 * Gives screens a status-bar style, one loading dialog for the BaseView request methods, and a
 * CompositeSubscription for Rx subscriptions. onDestroy unsubscribes them all and closes the
 * dialog before the platform's own teardown, so work added through addSubscription ends with the
 * screen.
 */
package ucux.frame.activity.base

import android.app.Activity
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.support.v4.content.ContextCompat
import android.support.v7.app.AppCompatActivity
import android.view.View
import android.view.WindowManager
import rx.Subscription
import rx.subscriptions.CompositeSubscription
import self.lucio.component.sweetdialog.SweetAlertDialog
import ucux.app.R
import ucux.frame.mvp.BaseView
import ucux.frame.util.AppUtil
import ucux.frame.util.DialogUtil

/** Base of the app's screens: status bar styling, request feedback, subscriptions ended with the screen. */
open class BaseActivityWithSkin : AppCompatActivity(), BaseView {
    protected val mActivity: Activity get() = this
    private val subscriptions = CompositeSubscription()
    /**
     * Only one dialog is open at a time: showRequestLoading closes the previous one before opening
     * another.
     */
    private var requestDialog: SweetAlertDialog? = null

    open fun onSkinChanged() {}

    fun applyTransparentStatusBar() {
        // A translucent status bar needs API 19; older devices keep the default bar.
        if (Build.VERSION.SDK_INT >= 19) window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
    }

    fun applyTransparentStatusBar(topView: View?) {
        applyTransparentStatusBar()
    }

    fun applyThemeColorStatusBar() {
        // statusBarColor exists from API 21 on; earlier versions are left unchanged.
        if (Build.VERSION.SDK_INT >= 21) window.statusBarColor = ContextCompat.getColor(this, R.color.colorPrimaryDark)
    }

    fun startActivity(cls: Class<*>) {
        startActivity(Intent(this, cls))
    }

    fun startActivity(cls: Class<*>, extras: Bundle) {
        startActivity(Intent(this, cls).putExtras(extras))
    }

    fun addSubscription(s: Subscription) {
        subscriptions.add(s)
    }

    override fun showRequestLoading(msg: String) {
        DialogUtil.hideDialog(requestDialog)
        requestDialog = AppUtil.showLoading(this, msg)
    }

    override fun hideRequestLoading() {
        DialogUtil.hideDialog(requestDialog)
    }

    /**
     * Closes any loading dialog, then shows the error.
     */
    override fun showRequestError(e: Throwable?) {
        hideRequestLoading()
        AppUtil.showExceptionMsg(this, e)
    }

    override fun onDestroy() {
        subscriptions.unsubscribe()
        DialogUtil.hideDialog(requestDialog)
        super.onDestroy()
    }
}
