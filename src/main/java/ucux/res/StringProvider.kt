/*
 * Looks up the change-password prompt text from the app's string resources.
 */
package ucux.res

import android.content.Context
import ucux.app.R

object StringProvider {
    @JvmStatic
    fun getChangePsdPromptString(ctx: Context): String = ctx.getString(R.string.change_psd_prompt)
}
