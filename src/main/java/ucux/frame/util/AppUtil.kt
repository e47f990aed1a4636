/*
 * Toasts, loading alerts and warning prompts for screens; every exception and message helper ends
 * in showToast, which stays silent without a context or text.
 */
package ucux.frame.util

import android.app.Activity
import android.content.Context
import android.widget.Toast
import self.lucio.component.sweetdialog.SweetAlertDialog
import ucux.frame.builder.AlertBuilder
import ucux.lib.UxException

object AppUtil {

    @JvmStatic
    fun showToast(ctx: Context?, msg: String?) {
        // A null context, or a null or empty message, shows nothing.
        if (ctx != null && !msg.isNullOrEmpty()) Toast.makeText(ctx, msg, Toast.LENGTH_SHORT).show()
    }

    /** A UxException's message is meant for the user as it is; anything else is marked as an error. */
    @JvmStatic
    fun showExceptionMsg(ctx: Context?, e: Throwable?) {
        e?.printStackTrace()
        showExceptionMsg(ctx, if (e is UxException) e.message else "出错了：${e?.message}")
    }

    @JvmStatic
    fun showExceptionMsg(ctx: Context?, msg: String?) {
        showToast(ctx, msg)
    }

    @JvmStatic
    fun onActivityLoadError(activity: Activity, e: Throwable) {
        // Goes through the message path, so the text shows as a toast with the page-load failure
        // wording in front.
        showExceptionMsg(activity, "页面加载失败：${e.message}")
    }

    /**
     * ctx must not be null, or the !! throws; a null msg falls back to the default loading text.
     */
    @JvmStatic
    fun showLoading(ctx: Context?, msg: String?): SweetAlertDialog =
            AlertBuilder.buildLoadingAlert(ctx!!, msg ?: "正在加载，请稍后", true)

    @JvmStatic
    fun showPromptMsg(ctx: Context?, title: String, content: String, cancelText: String,
                      confirmText: String, listener: SweetAlertDialog.OnSweetClickListener): SweetAlertDialog {
        val dialog = SweetAlertDialog(ctx, AlertBuilder.WARNING_TYPE)
                .setTitleText(title)
                .setContentText(content)
                .setCancelText(cancelText)
                .setConfirmText(confirmText)
                .setConfirmClickListener(listener)
        // Shown before it is returned, so the caller holds an open dialog it can close later, for
        // example through DialogUtil.hideDialog.
        dialog.show()
        return dialog
    }
}
