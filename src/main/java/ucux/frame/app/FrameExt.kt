/*
 * Kotlin shortcuts for debug logging and for showing a throwable through AppUtil, one as an
 * extension and one callable from Java as showExceptionMsgOf.
 */
package ucux.frame.app

import android.content.Context
import android.util.Log
import ucux.frame.util.AppUtil

fun String.printDebug(tag: String) {
    Log.d(tag, this)
}

fun Any.printDebug(msg: String, tag: String) {
    Log.d(tag, msg)
}

fun Throwable.showExceptionMsg(ctx: Context?) {
    AppUtil.showExceptionMsg(ctx, this)
}

@JvmName("showExceptionMsgOf")
fun showExceptionMsg(e: Throwable, ctx: Context?) {
    AppUtil.showExceptionMsg(ctx, e)
}
