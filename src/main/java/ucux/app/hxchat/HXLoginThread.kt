package ucux.app.hxchat

import android.util.Log
import ucux.mgr.cache.AppDataCache

/** Chat login after the app login. Stand-in: this build has no chat service, so it only logs. */
class HXLoginThread : Thread() {
    override fun run() {
        Log.i("HXLoginThread", "chat login for user ${AppDataCache.instance().uid}")
    }
}
