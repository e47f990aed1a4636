/*
 * Forwards error messages, toasts and loading dialogs to the frame's AppUtil, imported under
 * another name because this object has the same name. It also registers and unregisters
 * subscribers on the default EventBus.
 */
package ucux.app.utils

import android.app.Activity
import android.content.Context
import android.support.v4.app.Fragment
import org.simple.eventbus.EventBus
import self.lucio.component.sweetdialog.SweetAlertDialog
import ucux.frame.util.AppUtil as FrameAppUtil

/** The app module's entry to the frame's messages, plus its event bus registration. */
object AppUtil {
    @JvmStatic
    fun screenLoadError(activity: Activity, tag: String, e: Throwable) {
        // The error is logged under the caller's tag before the frame handles the failed screen.
        android.util.Log.e("AppUtil", tag, e)
        FrameAppUtil.onActivityLoadError(activity, e)
    }

    @JvmStatic
    fun showExceptionMsg(ctx: Context?, e: Throwable?) = FrameAppUtil.showExceptionMsg(ctx, e)

    @JvmStatic
    fun showExceptionMsg(fragment: Fragment, e: Throwable?) = FrameAppUtil.showExceptionMsg(fragment.activity, e)

    @JvmStatic
    fun showTostMsg(ctx: Context?, msg: String?) = FrameAppUtil.showToast(ctx, msg)

    @JvmStatic
    fun showLoading(ctx: Context?, msg: String?): SweetAlertDialog = FrameAppUtil.showLoading(ctx, msg)

    /** Turns a loading dialog into the error it ended with. */
    @JvmStatic
    fun toError(dialog: SweetAlertDialog, e: Throwable?) {
        // The same dialog is reused: its type changes, the title is cleared, and the text falls
        // back to a generic message when the error or its message is null.
        dialog.changeAlertType(SweetAlertDialog.ERROR_TYPE)
        dialog.setTitleText("").setContentText(e?.message ?: "操作失败").setConfirmText("确定")
        dialog.setCancelable(true)
        // A dialog already dismissed is shown again so that the error is seen.
        if (!dialog.isShowing) dialog.show()
    }

    /**
     * Each registered subscriber needs a matching unregistEventBus call.
     */
    @JvmStatic
    fun registEventBus(subscriber: Any) = EventBus.getDefault().register(subscriber)

    @JvmStatic
    fun unregistEventBus(subscriber: Any) = EventBus.getDefault().unregister(subscriber)
}
