package ucux.app.utils

import java.io.IOException
import ucux.lib.UxException

object ExceptionUtil {
    /** A message to show the user for [e]: a UxException's own text, a network failure in words, else its message. */
    @JvmStatic
    fun getMessage(e: Throwable?): String = when (e) {
        null -> "未知错误"
        is UxException -> e.message ?: "未知错误"
        is IOException -> "网络连接失败：${e.message}"
        else -> e.message ?: e.javaClass.simpleName
    }
}
