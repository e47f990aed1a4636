package ucux.app.v4.activitys.user.mine

import android.content.Context
import android.content.Intent
import ucux.app.activitys.PlainScreenActivity

/** My favourites: a plain screen in this build. */
object MineFavoriteActivity {
    @JvmStatic
    fun newIntent(ctx: Context): Intent = PlainScreenActivity.newIntent(ctx, "我的收藏")
}
