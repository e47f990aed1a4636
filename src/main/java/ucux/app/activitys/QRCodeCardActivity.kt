/*
 * Shows a QR business card: it reads a VCardContent and a tip text from the launching Intent,
 * draws a QR code with a logo for the card's url, and fills in the title, description and avatar.
 * The title, description and placeholder image come from the query parameters of the url after
 * UriResolver.trySwitch, and an "extra_extra" string replaces the description. Callers build the
 * Intent through the companion's newIntent or startQRCodeActivity, which set the extra keys that
 * initViews reads. Any exception thrown during onCreate goes to AppUtil.onActivityLoadError.
 */
package ucux.app.activitys

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import ms.zxing.ZXingManager

import ucux.app.R
import ucux.app.managers.uri.UriResolver
import ucux.app.utils.PBIntentUtl
import ucux.entity.content.VCardContent
import ucux.frame.activity.base.BaseActivityWithSkin
import ucux.frame.app.printDebug
import ucux.frame.app.showExceptionMsg
import ucux.frame.delegate.ShareConfig
import ucux.frame.manager.imageloader.ImageLoader
import ucux.frame.util.AppUtil

/**
 *名片
 */
class QRCodeCardActivity : BaseActivityWithSkin() {
    /**
     * Assigned in initViews from the "extra_data" extra; renderQRImage, initByVCardContent and the
     * share button all read it, so they depend on that assignment having run first.
     */
    internal lateinit var mVCardContent: VCardContent

    /**
     * Any failure during setup is caught here and handed to AppUtil.onActivityLoadError, including
     * a missing or wrongly typed extra.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        try {
            super.onCreate(savedInstanceState)
            setContentView(R.layout.activity_qrcode_card)
            applyThemeColorStatusBar()
            initViews()
        } catch (e: Exception) {
            e.printStackTrace()
            AppUtil.onActivityLoadError(this, e)
        }
    }

    /**
     * Reapplies the themed status bar colour after a skin switch, as onCreate does at startup.
     */
    override fun onSkinChanged() {
        applyThemeColorStatusBar()
    }

    private fun initViews() {
        findViewById<View>(R.id.navBack)?.setOnClickListener { finish() }
        findViewById<TextView>(R.id.navTitle)?.text = "二维码名片"

        // The cast throws if the extra is absent or of another type, and the catch in onCreate
        // handles it.
        mVCardContent = intent.getSerializableExtra("extra_data") as VCardContent
        val tipView = findViewById<TextView>(R.id.qrTipTxt)
        tipView.setText(intent.getStringExtra("extra_string"))

        // Both calls read mVCardContent, so they must stay after the assignment above.
        renderQRImage()
        initByVCardContent()

        findViewById<Button>(R.id.btn_share).setOnClickListener {
            try {
                // Shares the card itself, with its url as the link.
                PBIntentUtl.shareContent(this@QRCodeCardActivity, mVCardContent, ShareConfig.ShareType.All, mVCardContent.url)
            } catch (e: Exception) {
                e.printStackTrace()
                showExceptionMsg(e, this)
            }
        }
    }

    /**
     * Example: if the resolved url has host vcard and query type=group&title=Class1&desc=Hi, the
     * placeholder becomes placeholder_group, the title becomes Class1 and the description becomes
     * Hi. If no vcard url is found, the card's own title, an empty description and the default
     * avatar are used.
     */
    private fun initByVCardContent() {
        var defRes = R.drawable.skin_ph_avatar
        var title = mVCardContent.title
        var desc = ""
        // If the result is null or empty, the vcard parsing is skipped and the defaults above
        // stay.
        val schemaUrl = UriResolver.trySwitch(mVCardContent.url)
        if (!schemaUrl.isNullOrEmpty()) {
            val uri = Uri.parse(schemaUrl)
            // The host check ignores case, so VCARD also matches.
            if ("vcard".equals(uri.host, true)) {
                val type = uri.getQueryParameter("type")
                if (type != null) {
                    when (type) {
                        "contact" -> defRes = R.drawable.skin_ph_avatar
                        "mp" -> defRes = R.drawable.skin_ph_home_company
                        "group" -> defRes = R.drawable.placeholder_group
                        "fblog" -> defRes = R.drawable.placeholder_room
                        "pmgroup" -> defRes = R.drawable.skin_contact_groupchat
                        else -> defRes = R.drawable.skin_ph_avatar
                    }
                } else {
                    defRes = R.drawable.skin_ph_avatar
                }
                printDebug("type = $type", TAG)
                val tempTitle = uri.getQueryParameter("title")
                // An empty title parameter keeps the card's own title.
                if (!tempTitle.isNullOrEmpty()) {
                    title = tempTitle
                }
                desc = uri.getQueryParameter("desc") ?: ""
            }
        }
        findViewById<TextView>(R.id.qrTitleTv).text = title
        val extraDesc = intent.getStringExtra("extra_extra")
        // A non-empty "extra_extra", set only by the four-argument startQRCodeActivity, replaces
        // any description from the url.
        if (!extraDesc.isNullOrEmpty()) {
            desc = extraDesc
        }

        // With no description, the field is hidden rather than shown blank.
        if (desc.isNullOrEmpty()) {
            findViewById<TextView>(R.id.qrDescTv).visibility = View.GONE
        } else {
            findViewById<TextView>(R.id.qrDescTv).visibility = View.VISIBLE
            findViewById<TextView>(R.id.qrDescTv).text = desc
        }

        // defRes is the placeholder shown by ImageLoader when thumbImg is not shown.
        ImageLoader.load(mVCardContent.thumbImg, findViewById<ImageView>(R.id.head_img), defRes)
    }

    /**
     * Example: on a screen 1080 px wide the view is 648 px square and the bitmap is 480 px, while
     * on a screen 720 px wide both are 432 px.
     */
    private fun renderQRImage() {
        //二维码显示尺寸
        val width = resources.displayMetrics.widthPixels * 3 / 5
        //二维码生成尺寸
        val qrWidth = Math.min(width, 480)
        // The cast assumes the view's parent is a LinearLayout, and assigning layoutParams back
        // makes the new square size take effect.
        val params = findViewById<ImageView>(R.id.qrImgV).layoutParams as LinearLayout.LayoutParams
        params.width = width
        params.height = width
        findViewById<ImageView>(R.id.qrImgV).layoutParams = params
        try {
            val qrBitmap = ZXingManager.createQRCodeBitmapWithMark(this,
                    R.drawable.qr_logo, mVCardContent.url, qrWidth)
            // Both a null bitmap and an exception lead to the same failure message.
            if (qrBitmap != null) {
                findViewById<ImageView>(R.id.qrImgV).setImageBitmap(qrBitmap)
            } else {
                AppUtil.showExceptionMsg(this, "二维码图片生成失败")
            }
        } catch (e: Exception) {
            AppUtil.showExceptionMsg(this, "二维码图片生成失败")
        }
    }

    companion object {

        private var TAG = "QRCodeCardActivity"

        /**
         * Sets only "extra_data" and "extra_string"; "extra_extra" is added by the four-argument
         * overload.
         */
        fun newIntent(ctx: Context, data: VCardContent, bottomTip: String): Intent {
            val intent = Intent(ctx, QRCodeCardActivity::class.java)
            intent.putExtra("extra_data", data)
            intent.putExtra("extra_string", bottomTip)
            return intent
        }

        fun startQRCodeActivity(ctx: Context, data: VCardContent, bottomTip: String) {
            ctx.startActivity(newIntent(ctx, data, bottomTip))
        }

        fun startQRCodeActivity(ctx: Context, data: VCardContent, bottomTip: String, customDesc: String) {
            val intent = newIntent(ctx, data, bottomTip)
            intent.putExtra("extra_extra", customDesc)
            ctx.startActivity(intent)
        }
    }

}
