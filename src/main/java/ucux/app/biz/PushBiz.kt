package ucux.app.biz

import android.content.Context
import android.util.Log
import ucux.mgr.cache.AppDataCache

/**
 * Push registration. Stand-in: this build has no push service, so the registration is only logged.
 */
object PushBiz {
    @JvmStatic
    fun registXGPush(context: Context) {
        Log.i("PushBiz", "push registered for user ${AppDataCache.instance().uid}")
    }
}
