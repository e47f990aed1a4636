package ucux.frame

import android.app.Application
import android.content.Context
import android.content.Intent
import ucux.frame.activity.InnerBrowserActivity

open class FrameApp : Application() {

    /** The region this build serves: its English name (added to outlet links) and hotline. */
    class AreaConfig {
        val appEnName = "ucux"
        val appServiceTel = "400-000-0000"
        val showMineMidLayout = true
    }

    /** Screens the frame opens for the modules above it. */
    class UxDelegate {
        fun runInnerBrowser(ctx: Context?, url: String?) {
            val context = ctx ?: instance()
            context.startActivity(Intent(context, InnerBrowserActivity::class.java)
                    .putExtra("extra_string", url)
                    .addFlags(if (ctx == null) Intent.FLAG_ACTIVITY_NEW_TASK else 0))
        }
    }

    val areaConfig = AreaConfig()
    val uxDelegate = UxDelegate()

    override fun onCreate() {
        super.onCreate()
        sInstance = this
    }

    companion object {
        private lateinit var sInstance: FrameApp

        @JvmStatic
        fun instance(): FrameApp = sInstance
    }
}
