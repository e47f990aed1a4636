package ucux.app.biz

import ucux.mgr.cache.AppDataCache

/** Public (shared) business helpers. */
object PBBiz {
    /** The user agreement page on the current environment's site. */
    @JvmStatic
    fun getAgreementUrl(): String {
        val site = AppDataCache.instance().appEnv.webSite
        return (if (site.endsWith("/")) site else "$site/") + "files/agreement.html"
    }
}
