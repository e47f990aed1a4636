package ucux.app.components

import android.util.Log

/** Data loaded a little after a login; this build has none to load, so it only logs. */
class FirstLoginDelayDataLoaderRunnable : Runnable {
    override fun run() {
        Log.i("FirstLoginDelay", "delayed data loaded")
    }
}
