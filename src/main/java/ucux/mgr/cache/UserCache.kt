package ucux.mgr.cache

import android.content.Context
import android.content.SharedPreferences

import ucux.frame.FrameApp

/** Per-user flags, keyed by uid. */
object UserCache {
    private val prefs: SharedPreferences
        get() = FrameApp.instance().getSharedPreferences("user_cache", Context.MODE_PRIVATE)

    /** Whether the user's data still has to be loaded for the first time. */
    @JvmStatic
    fun setFirstLoadValue(uid: Long, value: Boolean) = prefs.edit().putBoolean("first_load_$uid", value).apply()

    /** Records now as the user's last login. */
    @JvmStatic
    fun setLastLoginDate(uid: Long) = prefs.edit().putLong("last_login_$uid", System.currentTimeMillis()).apply()
}
