/*
 * Dismisses a dialog only when one is given and showing; otherwise nothing happens.
 */
package ucux.frame.util

import android.app.Dialog

object DialogUtil {
    @JvmStatic
    fun hideDialog(dialog: Dialog?) {
        if (dialog != null && dialog.isShowing) dialog.dismiss()
    }
}
