package ucux.app.v4.activitys.entrance

import android.view.View
import self.lucio.component.sweetdialog.InputAlertDialog

/** A long click on the logo asks for a custom web site for the DEF environment. */
internal class LogoLongClickListener(val activity: LoginByTypeActivity) : View.OnLongClickListener {
    override fun onLongClick(v: View?): Boolean {
        val dialog = InputAlertDialog(activity)
        dialog.setContentText("自定义地址")
        dialog.setHintText("自定义地址")
        dialog.setConfirmText("确定").setCancelText("取消")
        dialog.setConfirmClickListener(LogoLongClickInputListener(this))
        dialog.show()
        return true
    }
}
