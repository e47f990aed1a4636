/*
 * Builds preconfigured SweetAlertDialog alerts, a non-cancelable loading dialog and ActionSheet
 * builders. Each dialog builder chains setters through let blocks and returns the dialog, calling
 * show only when autoShow is true. The lambda action sheet overload wraps its callback in an
 * ActionSheetListener and hands off to the listener overload, which configures and returns the
 * builder.
 */
package ucux.frame.builder

import kotlin.Pair

import ms.view.alert.ActionSheet

import self.lucio.component.sweetdialog.SweetAlertDialog
import android.support.v4.app.FragmentActivity
import android.content.Context

object AlertBuilder {
    /**
     * 提示弹窗
     */
    fun buildAlert(ctx: Context, content: String,
                   title: String? = null,
                   okPair: Pair<String, ((SweetAlertDialog) -> Unit)?>? = Pair("确定", null),
                   cancelPair: Pair<String, ((SweetAlertDialog) -> Unit)?>? = Pair("取消", null),
                   cancelable: Boolean = true, cancelableOnTouchOutside: Boolean = true,
                   autoShow: Boolean = false,
                   alertType: Int = WARNING_TYPE): SweetAlertDialog {
        // A null pair hides its button. A pair with a null lambda still shows the button, but with
        // a null click listener.
        return SweetAlertDialog(ctx, alertType)
                .setTitleText(title)
                .setContentText(content)
                .let { topDlg ->
                    when {
                        okPair == null -> topDlg.showConfirmButton(false)
                        else -> {
                            topDlg.showConfirmButton(true)
                                    .setConfirmText(okPair.first)
                                    .setConfirmClickListener(
                                            okPair.second?.let { f ->
                                                SweetAlertDialog.OnSweetClickListener { f(it) }
                                            })
                        }
                    }//end when

                }.let { topDlg ->
                    when {
                        // Same rule as the confirm button: null hides the cancel button, and a
                        // null lambda leaves it with no listener.
                        cancelPair == null -> topDlg.showCancelButton(false)
                        /*是否显示取消提示*/
                        else -> topDlg.showCancelButton(true)
                                .setCancelText(cancelPair.first)
                                .setCancelClickListener(
                                        cancelPair.second?.let { f ->
                                            SweetAlertDialog.OnSweetClickListener { f(it) }
                                        }
                                )
                    }//end when
                }.let { topDlg ->
                    topDlg.setCancelable(cancelable)
                    // This last let block returns the same dialog, so callers can keep configuring
                    // it when autoShow is false.
                    topDlg.setCanceledOnTouchOutside(cancelableOnTouchOutside)
                    when (autoShow) {
                        // Only true has a branch; with false the caller must call show itself.
                        true -> {
                            topDlg.show()
                        }
                    }//end when
                    topDlg
                }//end let

    }//end fun

    /**
     * These values are passed as the SweetAlertDialog type. WARNING_TYPE is the default for
     * buildAlert, and PROGRESS_TYPE is used by buildLoadingAlert. Only NORMAL_TYPE is a
     * compile-time const.
     */
    const val NORMAL_TYPE = 0
    val ERROR_TYPE = 1
    val SUCCESS_TYPE = 2
    val WARNING_TYPE = 3
    val CUSTOM_IMAGE_TYPE = 4
    val PROGRESS_TYPE = 5

    /**
     * 加载弹窗
     */
    fun buildLoadingAlert(ctx: Context, msg: String = "正在加载，请稍后", autoShow: Boolean = false): SweetAlertDialog {
        return SweetAlertDialog(ctx, PROGRESS_TYPE)
                .setContentText(msg)
                .let { topDlg ->

                    topDlg.setCancelable(false)
                    topDlg.setCanceledOnTouchOutside(false)
                    when (autoShow) {
                        true -> topDlg.show()
                    }//end when

                    topDlg
                }//end let

    }//end fun


    /**
     * 弹窗选择框
     */
    fun buildActionSheet(fa: FragmentActivity,
                         vararg otherChoices: String,
                         cancelText: String = "取消",
                         cancelable: Boolean = true,
                         listener: ActionSheet.ActionSheetListener): ActionSheet.Builder {
        // Button titles follow the order of otherChoices, so that order decides the indexes passed
        // to the listener. This method does not show the sheet.
        return ActionSheet.createBuilder(fa, fa.supportFragmentManager)
                .setCancelButtonTitle(cancelText)
                .setOtherButtonTitles(*otherChoices)
                .setCancelableOnTouchOutside(cancelable)
                .setListener(listener)

    }//end fun

    /**
     * 快捷actionsheet
     */
    fun buildActionSheet(fa: FragmentActivity, vararg otherChoices: String,
                         cancelText: String = "取消", cancelable: Boolean = true,
                         listener: (ActionSheet, Int) -> Unit): ActionSheet.Builder {
        val sheetListener = object : ActionSheet.ActionSheetListener {
            override fun onOtherButtonClick(actionSheet: ActionSheet, index: Int) {
                listener(actionSheet, index)
            }

            // Dismissal and cancel are ignored, so the lambda hears only about other-button
            // clicks.
            override fun onDismiss(actionSheet: ActionSheet, isCancel: Boolean) {}
        }
        // The spread operator passes the varargs on. The parameters after the vararg must be
        // named, or the strings would be taken as choices.
        return buildActionSheet(fa, *otherChoices, cancelText = cancelText, cancelable = cancelable, listener = sheetListener)
    }
}
