package ucux.app.utils

import android.app.Activity
import android.content.Context
import android.content.Intent
import ucux.app.homework.ImageScanActivity
import ucux.entity.content.BaseContent
import ucux.frame.FrameApp
import ucux.frame.bean.ScanEntity
import ucux.frame.biz.CommonBiz
import ucux.frame.delegate.ShareConfig

/** Opens the shared (public) screens: inner browser, share chooser. */
object PBIntentUtl {
    @JvmStatic
    fun runInnerBrowser(ctx: Context?, url: String?) = FrameApp.instance().uxDelegate.runInnerBrowser(ctx, url)

    /** Opens the image viewer on the entity's images. */
    @JvmStatic
    fun runImageScan(ctx: Context?, entity: ScanEntity) {
        ctx?.startActivity(Intent(ctx, ImageScanActivity::class.java).putExtra(ImageScanActivity.EXTRA_SCAN_ENTITY, entity))
    }

    @JvmStatic
    fun shareContent(activity: Activity, content: BaseContent, type: ShareConfig.ShareType) =
            startShare(activity, CommonBiz.createShareConfig(type, content))

    @JvmStatic
    fun shareContent(activity: Activity, content: BaseContent, type: ShareConfig.ShareType, url: String) =
            startShare(activity, CommonBiz.createShareConfig(type, content, url))

    /** Hands the config to Android's share chooser: the title as subject, title and link as text. */
    private fun startShare(activity: Activity, config: ShareConfig) {
        val title = config.content.title
        val send = Intent(Intent.ACTION_SEND)
                .setType("text/plain")
                .putExtra(Intent.EXTRA_SUBJECT, title)
                .putExtra(Intent.EXTRA_TEXT, if (config.url.isEmpty()) title else "$title ${config.url}")
        activity.startActivity(Intent.createChooser(send, "分享到"))
    }
}
