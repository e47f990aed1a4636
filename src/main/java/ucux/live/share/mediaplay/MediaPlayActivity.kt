/*
 * Opens the media player screen: newIntent packs a url and a schedule list into extras, and
 * onCreate unpacks them into a MediaPlayerFragment placed in the content area.
 */
package ucux.live.share.mediaplay

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.support.v4.app.FragmentActivity
import ucux.live.bean.temp.BusinessParams

/** Shows a MediaPlayerFragment for the media url and schedule in its intent. */
class MediaPlayActivity : FragmentActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Only on a fresh start; after recreation the fragment manager restores the fragment
        // already there, and replacing it again would restart playback.
        if (savedInstanceState == null) {
            // A missing or mistyped extra becomes an empty schedule and a missing url an empty
            // one, so the fragment is still created.
            @Suppress("UNCHECKED_CAST")
            val schedule = intent.getSerializableExtra(EXTRA_SCHEDULE) as? ArrayList<BusinessParams> ?: arrayListOf()
            supportFragmentManager.beginTransaction()
                    .replace(android.R.id.content,
                            MediaPlayerFragment.newInstance(intent.getStringExtra(EXTRA_URL) ?: "", schedule))
                    .commit()
        }
    }

    companion object {
        private const val EXTRA_URL = "extra_url"
        private const val EXTRA_SCHEDULE = "extra_schedule"

        fun newIntent(ctx: Context, url: String, schedule: ArrayList<BusinessParams>): Intent =
                Intent(ctx, MediaPlayActivity::class.java)
                        .putExtra(EXTRA_URL, url)
                        .putExtra(EXTRA_SCHEDULE, schedule)
    }
}
