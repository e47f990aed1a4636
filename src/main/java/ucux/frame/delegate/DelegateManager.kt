package ucux.frame.delegate

import ucux.mgr.cache.AppDataCache

/** Holds the frame's delegates; clearApi drops what the API calls kept for the old environment. */
class DelegateManager private constructor() {

    fun clearApi() {
        AppDataCache.instance().accessToken = null
    }

    companion object {
        private val instance = DelegateManager()

        @JvmStatic
        fun instance() = instance
    }
}
