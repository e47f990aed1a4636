package ucux.frame.biz

import ms.tool.ManifestUtil
import ucux.entity.base.UpdateVer
import ucux.entity.content.BaseContent
import ucux.entity.content.VCardContent
import ucux.entity.content.WebPageContent
import ucux.enums.UpdateType
import ucux.frame.FrameApp
import ucux.frame.api.BaseApi
import ucux.frame.delegate.ShareConfig
import ucux.mgr.cache.AppDataCache
import java.io.UnsupportedEncodingException
import java.security.NoSuchAlgorithmException

/**
 * 内容通用帮助方法
 * Support:
 * [ucux.frame.delegate.ShareConfig]
 *
 */
object CommonBiz {

    /**
     *
     * 检查指定的(新版)与(本地)版本比较
     *
     * 当本地默认版本<新版本时
     *  (1.如果本地版本也≥最低版本号时，则为建议更新)
     *  2.否则强制更新
     *
     *
     * @param ver
     * 版本信息(当前(新)版本号与最低(新)版本号)
     */
    fun checkUpdateVersion(ver: UpdateVer): UpdateType {
        // Versions are compared part by part with compareVersion. A local name below the minimum
        // forces the update; otherwise being below the new version only suggests it.
        val newVerStr = ver.curAppVer
        val minVerStr = ver.minAppVer
        val curVersionName = ManifestUtil.getAppVersionName(FrameApp.instance())
        if (compareVersion(curVersionName, newVerStr) < 0) {//判断是否启用强制更新
            return if (compareVersion(curVersionName, minVerStr) < 0) UpdateType.Force else UpdateType.Suggest
        }
        return UpdateType.None
    }//end fun

    /**
     * Compares two version names part by part between the dots: numbers by value, so 1.10.0 is
     * above 1.9.0, other parts as text ignoring case. A missing part counts as 0.
     */
    @JvmStatic
    fun compareVersion(a: String, b: String): Int {
        val x = a.split('.')
        val y = b.split('.')
        for (i in 0 until maxOf(x.size, y.size)) {
            val p = x.getOrElse(i) { "0" }
            val q = y.getOrElse(i) { "0" }
            val pn = p.toIntOrNull()
            val qn = q.toIntOrNull()
            val c = if (pn != null && qn != null) pn.compareTo(qn) else p.compareTo(q, ignoreCase = true)
            if (c != 0) return c
        }
        return 0
    }

    /**
     * 检查指定MD5密码是否相同
     */
    @Throws(UnsupportedEncodingException::class, NoSuchAlgorithmException::class)
    fun isPasswordCorrect(input: String): Boolean {
        // Both the input and the cached password go through the same wrapping, so only the wrapped
        // results are compared.
        val pwdInput = BaseApi.wrapMd5Password(input)
        val pwdCache = BaseApi.wrapMd5Password(AppDataCache.instance().password)
        return pwdInput == pwdCache
    }//end  fun

    fun wrapAppEnNameParamForOutletUrl(url: String): String {
        val lowerCase = url.toLowerCase()
        // The check ignores case, so an existing "AppEnName=" also stops a second one being added.
        // For example, "a.com/p" becomes "a.com/p?appenname=X" and "a.com/p?id=1" becomes
        // "a.com/p?id=1&appenname=X".
        return if (!lowerCase.contains("appenname=")) {//如果不存在才添加
            if (url.contains("?")) {
                url + "&appenname=" + FrameApp.instance().areaConfig.appEnName
            } else {
                "$url?appenname=${FrameApp.instance().areaConfig.appEnName}"
            }//endif
        } else {
            url
        }//endif
    }

    /**
     * 创建外链
     */
    fun createShareConfig(type: ShareConfig.ShareType, bc: BaseContent,
                          targetUrl: String): ShareConfig =
            ShareConfig(type,
                    bc,
                    if (targetUrl.isNullOrEmpty()) targetUrl else wrapAppEnNameParamForOutletUrl(
                            targetUrl)
            )


    /**
     * Only web page and vCard content get a link. Other content gets "", which the overload above
     * passes on without adding the parameter.
     */
    fun createShareConfig(type: ShareConfig.ShareType, bc: BaseContent): ShareConfig {
        val targetUrl: String = when (bc) {
            is WebPageContent -> {
                val url = bc.url
                if (!url.startsWith("http")) "http://$url" else url
            }
            is VCardContent -> {

                val url = bc.url
                if (!url.startsWith("http")) "http://$url" else url
            }
            else              -> ""
        }
        return createShareConfig(type, bc, targetUrl)
    }

}//end object
