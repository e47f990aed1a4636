package ucux.app.v4.activitys.user.findpsd

import android.content.Context
import android.content.Intent
import ucux.app.activitys.PlainScreenActivity

/** Forgot password: a plain screen showing the account it was given. */
object FindPsdActivity {
    @JvmStatic
    fun newIntent(ctx: Context, account: String): Intent = PlainScreenActivity.newIntent(ctx, "找回密码", account)
}
