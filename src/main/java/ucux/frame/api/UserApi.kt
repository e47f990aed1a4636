package ucux.frame.api

import rx.Observable

/** User calls. */
object UserApi {
    /** Has the server text a verify code to [tel]; [type] 3 is a login code (tel must be a user's). */
    @JvmStatic
    fun getVerifyCodeAsync(type: Int, uuid: String, tel: String, extra: String): Observable<Any> =
            ApiClient.post("api/user/verifycode", Any::class.java,
                    "type" to type, "uuid" to uuid, "tel" to tel, "extra" to extra)

    /** Both passwords as MD5; the server refuses a wrong old one. */
    @JvmStatic
    fun changePasswordAsync(oldMd5: String, newMd5: String): Observable<Any> =
            ApiClient.post("api/user/password", Any::class.java, "oldPwd" to oldMd5, "newPwd" to newMd5)
}
