package ucux.app.utils

import android.content.Context
import android.content.Intent
import ucux.app.activitys.PlainScreenActivity
import ucux.app.v4.activitys.home.HomeActivity
import ucux.app.v4.activitys.user.mine.MineChangePsdActivity

/** Opens the app's screens. */
object IntentUtil {
    @JvmStatic
    fun runHomeActy(ctx: Context) = ctx.startActivity(Intent(ctx, HomeActivity::class.java))

    /** The account screen: where the user changes the password. */
    @JvmStatic
    fun runMineManagerActy(ctx: Context) = ctx.startActivity(Intent(ctx, MineChangePsdActivity::class.java))

    @JvmStatic
    fun runMsgSettingActy(ctx: Context) = PlainScreenActivity.start(ctx, "消息设置")

    @JvmStatic
    fun runClearCacheActy(ctx: Context) = PlainScreenActivity.start(ctx, "清除缓存")

    @JvmStatic
    fun runHelpActy(ctx: Context) = PlainScreenActivity.start(ctx, "帮助与反馈")

    /** [force]: the update can't be put off. */
    @JvmStatic
    fun runDownloadApkActy(ctx: Context, force: Boolean) =
            PlainScreenActivity.start(ctx, if (force) "请更新到最新版本" else "检查新版本")
}
