package ucux.frame.api

import ms.tool.DeviceUtil
import ms.tool.Encoder

import rx.Observable

import ucux.entity.base.AccessToken
import ucux.entity.content.WebPageContent
import ucux.frame.FrameApp

/** Login, token and shared-content calls. Logins send this device's id for the first-device check. */
object BaseApi {
    private val md5 = Regex("[0-9a-fA-F]{32}")

    /** Password login by user code or tel; [md5pwd] as [wrapMd5Password] gives it. */
    @JvmStatic
    fun getAccessToken(ucode: String, md5pwd: String): Observable<AccessToken> =
            ApiClient.post("api/token/login", AccessToken::class.java,
                    "ucode" to ucode, "pwd" to md5pwd, "uuid" to deviceId())

    /**
     * The password as the server keeps it: the MD5 of [pwd], or [pwd] itself (in lower case) when it
     * already is a 32-hex MD5, such as a cached password.
     */
    @JvmStatic
    fun wrapMd5Password(pwd: String?): String {
        val p = pwd.orEmpty()
        return if (md5.matches(p)) p.lowercase() else Encoder.toMD5String(p)
    }

    /** Login with the verify code texted to the user's tel; it also confirms this device. */
    @JvmStatic
    fun getAppTokenByVerifyCode(ucode: String, code: String): Observable<AccessToken> =
            ApiClient.post("api/token/verifycode", AccessToken::class.java,
                    "ucode" to ucode, "code" to code, "uuid" to deviceId())

    /** The page the Mine screen shares to recommend the app. */
    @JvmStatic
    fun getRecommendWebPageContent(): Observable<WebPageContent> =
            ApiClient.post("api/content/recommend", WebPageContent::class.java)

    /** Ends the cached token on the server. */
    @JvmStatic
    fun logoutToken(): Observable<Any> = ApiClient.post("api/token/logout", Any::class.java)

    private fun deviceId(): String = DeviceUtil.getUUID(FrameApp.instance())
}
