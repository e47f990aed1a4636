/*
 * Shows a screen titled from the "extra_title" extra, with one padded TextView as its whole
 * content. newIntent puts the title and the optional body text into the intent, and start opens
 * the screen with a title only.
 */
package ucux.app.activitys

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.TextView
import ucux.frame.activity.base.BaseActivityWithSkin

/** A plain screen that shows the title and text it is given. */
class PlainScreenActivity : BaseActivityWithSkin() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        title = intent.getStringExtra("extra_title")
        setContentView(TextView(this).apply {
            // With no "extra_string" extra the body repeats the title. start never passes a text,
            // so every screen it opens shows its title twice.
            text = intent.getStringExtra("extra_string") ?: title
            setPadding(32, 32, 32, 32)
        })
    }

    companion object {
        @JvmStatic
        fun newIntent(ctx: Context, title: String, text: String? = null): Intent =
                Intent(ctx, PlainScreenActivity::class.java)
                        .putExtra("extra_title", title)
                        .putExtra("extra_string", text)

        @JvmStatic
        fun start(ctx: Context, title: String) = ctx.startActivity(newIntent(ctx, title))
    }
}
