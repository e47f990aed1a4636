package ucux.app.managers

import android.content.Context
import android.util.Log

/** Error reports; this build writes them to the log. */
object MTAManager {
    @JvmStatic
    fun reportMsg(ctx: Context?, msg: String, e: Throwable?) {
        Log.e("MTAManager", msg, e)
    }
}
