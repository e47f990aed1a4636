package ucux.app

import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.os.Handler
import android.os.Looper
import ucux.app.v4.activitys.entrance.LoginByTypeActivity
import ucux.frame.FrameApp
import ucux.frame.util.DialogUtil
import ucux.mgr.cache.AppDataCache
import ucux.mgr.cache.PBCache

/** The application the manifest names. */
class UXApp : App() {
    val handler = Handler(Looper.getMainLooper())

    /**
     * Clears the cached login and returns to the login screen. With [relogin] the login screen signs
     * in again by itself; [clearTask] closes every other screen.
     */
    fun logout(activity: Activity?, dialog: Dialog?, relogin: Boolean, clearTask: Boolean) {
        if (relogin) PBCache.setLastLoginPsd(AppDataCache.instance().password)
        AppDataCache.instance().clearLogin()
        DialogUtil.hideDialog(dialog)
        val intent = Intent(this, LoginByTypeActivity::class.java)
        if (relogin) intent.putExtra("extra_type", LoginByTypeActivity.TYPE_RELOGIN)
        intent.addFlags(if (clearTask) Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
                    else Intent.FLAG_ACTIVITY_NEW_TASK)
        startActivity(intent)
        activity?.finish()
    }

    companion object {
        @JvmField
        var isLoginActivity = false

        @JvmStatic
        fun instance(): UXApp = FrameApp.instance() as UXApp
    }
}
