package ucux.frame.activity

import android.os.Bundle
import android.webkit.WebView
import android.webkit.WebViewClient
import ucux.frame.activity.base.BaseActivityWithSkin

/** The inner browser: a WebView that loads the url it is given in extra_string. */
class InnerBrowserActivity : BaseActivityWithSkin() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val web = WebView(this)
        web.webViewClient = WebViewClient()
        setContentView(web)
        intent.getStringExtra("extra_string")?.let { web.loadUrl(it) }
    }
}
