package ucux.entity.base

import java.io.Serializable
import java.util.Date

import ucux.entity.relation.user.User

/**
 * What a login returns: the session [token] (empty while the device still needs a verify-code
 * login, see [IsFirstDev]), the user, the password's MD5 and the update info.
 */
class AccessToken : Serializable {
    var token: String = ""
    var user: User? = null
    var Pwd: String = ""
    var IsFirstDev: Boolean = false
    var ver: UpdateVer = UpdateVer()
    private var lastLoginDate: Long = 0

    val tel: String get() = user?.tel.orEmpty()

    fun setLastLoginDate(date: Date) {
        lastLoginDate = date.time
    }
}
