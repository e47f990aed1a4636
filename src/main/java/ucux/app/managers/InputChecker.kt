package ucux.app.managers

/** The rules for what a user may type as account and password. */
object InputChecker {
    @JvmStatic
    fun isValidAccount(acc: String?): Boolean = !acc.isNullOrBlank() && acc.length <= 32

    @JvmStatic
    fun getInValidAccountTipStr() = "请输入正确的账号或手机号"

    @JvmStatic
    fun isValidPassword(pwd: String?): Boolean = pwd != null && pwd.length in 6..32

    @JvmStatic
    fun getInvalidPsdTipStr() = "密码长度为6-32位"
}
