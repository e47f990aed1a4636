/*
 * Handles confirmation of an input dialog opened through LogoLongClickListener. It closes the
 * dialog, sets the DEF environment's web site to the typed text, makes that environment current
 * and relabels the owner activity's login button.
 */
package ucux.app.v4.activitys.entrance

import kotlinx.android.synthetic.main.activity_login_by_type.*

import self.lucio.component.sweetdialog.InputAlertDialog

import ucux.frame.app.showExceptionMsg
import ucux.lib.env.AppEnvBase
import ucux.lib.env.AppEnvDef
import ucux.lib.env.AppEnvType
import ucux.mgr.cache.AppDataCache

internal class LogoLongClickInputListener(private val owner: LogoLongClickListener) : InputAlertDialog.OnInputClickListener {
    override fun onClick(dialog: InputAlertDialog) {
        try {
            dialog.dismiss()
            val input: String = dialog.editText
            // Assumes the DEF instance is an AppEnvDef. A failed cast is caught below and shown to
            // the user.
            val appEnv: AppEnvDef = AppEnvBase.instance(AppEnvType.DEF)  as AppEnvDef
            appEnv.setWEB_SITE(input)
            AppDataCache.instance().appEnv = appEnv
            owner.activity.loginTxtV.text = "登录" + appEnv.desc
        } catch (ex: Exception) {
            ex.printStackTrace()
            ex.showExceptionMsg(owner.activity)
        }
    }
}
