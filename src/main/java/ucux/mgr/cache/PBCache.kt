package ucux.mgr.cache

import android.content.Context
import android.content.SharedPreferences

import ucux.frame.FrameApp
import ucux.lib.env.AppEnvType

/** What the login screen fills in next time: last account, password and environment. */
object PBCache {
    private val prefs: SharedPreferences
        get() = FrameApp.instance().getSharedPreferences("pb_cache", Context.MODE_PRIVATE)

    @JvmStatic
    fun getLastLoginUserCode(): String = prefs.getString("user_code", null).orEmpty()

    @JvmStatic
    fun setLastLoginUserCode(code: String?) = prefs.edit().putString("user_code", code).apply()

    @JvmStatic
    fun getLastLoginPsd(): String = prefs.getString("password", null).orEmpty()

    @JvmStatic
    fun setLastLoginPsd(psd: String?) = prefs.edit().putString("password", psd).apply()

    /** PRD until a login has stored another one. */
    @JvmStatic
    fun getLastLoginAppEnv(): AppEnvType =
            AppEnvType.values().firstOrNull { it.name == prefs.getString("app_env", null) } ?: AppEnvType.PRD

    @JvmStatic
    fun setLastLoginAppEnv(type: AppEnvType) = prefs.edit().putString("app_env", type.name).apply()
}
