/*
 * Plays one media url in a VideoView and times scheduled actions with a main-thread handler.
 * newInstance stores the url and schedule in the arguments; onCreateView builds the player,
 * onViewCreated starts it and posts one delayed action per item, and onDestroyView cancels every
 * pending post before stopping playback.
 */
package ucux.live.share.mediaplay

import android.content.Context
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.support.v4.app.Fragment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.VideoView
import ucux.live.bean.temp.BusinessParams

/**
 * Plays the media url from its arguments and runs a ScheduleTaskAction for each scheduled
 * message when its time since the start of playback has passed.
 */
class MediaPlayerFragment : Fragment() {

    /** The player view; scheduled messages pause and resume it. */
    class Player(context: Context) : VideoView(context) {
        /**
         * pause() and start() under the names the scheduled actions call;
         * ScheduleTaskConfirmAction uses onResume to continue after a message.
         */
        fun onPause() = pause()
        fun onResume() = start()
    }

    /**
     * Set in onCreateView; reading it before then throws.
     */
    lateinit var mPlayer: Player
    private val handler = Handler(Looper.getMainLooper())

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        mPlayer = Player(inflater.context)
        return mPlayer
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Without arguments nothing plays and nothing is scheduled.
        val args = arguments ?: return
        mPlayer.setVideoURI(Uri.parse(args.getString(ARG_URL)))
        mPlayer.start()
        @Suppress("UNCHECKED_CAST")
        val schedule = args.getSerializable(ARG_SCHEDULE) as? ArrayList<BusinessParams> ?: return
        for (item in schedule) {
            // Each delay counts on the handler's clock from this call, right after start(); items
            // with Time 5000 and 12000 run 5 s and 12 s later.
            handler.postDelayed({ ScheduleTaskAction(this, item).invoke() }, item.Time)
        }
    }

    override fun onDestroyView() {
        // Cleared first so no pending action reaches a player that is being stopped; null removes
        // every post of this fragment's own handler.
        handler.removeCallbacksAndMessages(null)
        mPlayer.stopPlayback()
        super.onDestroyView()
    }

    companion object {
        private const val ARG_URL = "media_url"
        private const val ARG_SCHEDULE = "schedule"

        fun newInstance(url: String, schedule: ArrayList<BusinessParams>): MediaPlayerFragment {
            val fragment = MediaPlayerFragment()
            fragment.arguments = Bundle().apply {
                putString(ARG_URL, url)
                putSerializable(ARG_SCHEDULE, schedule)
            }
            return fragment
        }
    }
}
