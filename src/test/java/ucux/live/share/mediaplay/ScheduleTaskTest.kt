package ucux.live.share.mediaplay

import android.os.Looper
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowVideoView
import ucux.frame.FrameApp
import ucux.frame.activity.InnerBrowserActivity
import ucux.frame.builder.visibleTexts
import ucux.live.bean.temp.BusinessParams
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
@Config(application = FrameApp::class)
class ScheduleTaskTest {

    private fun play(item: BusinessParams): MediaPlayActivity {
        val intent = MediaPlayActivity.newIntent(RuntimeEnvironment.getApplication(), "http://localhost/v.mp4", arrayListOf(item))
        return Robolectric.buildActivity(MediaPlayActivity::class.java, intent).setup().get()
    }

    private fun playerState(activity: MediaPlayActivity): Int =
            shadowOf((activity.supportFragmentManager.fragments[0] as MediaPlayerFragment).mPlayer).currentVideoState

    @Test
    fun dueTextPausesThePlayerAndConfirmingResumesIt() {
        val activity = play(BusinessParams("请做笔记", 5000))
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(4999))
        assertEquals(ShadowVideoView.START, playerState(activity))

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1))
        assertEquals(ShadowVideoView.PAUSE, playerState(activity))
        val alert = ShadowDialog.getLatestDialog()
        assertTrue(visibleTexts(alert).contains("请做笔记"))

        shadowOf(alert).clickOnText("确定")
        assertFalse(alert.isShowing)
        assertEquals(ShadowVideoView.START, playerState(activity))
    }

    @Test
    fun dueLinkOpensTheInnerBrowserAndKeepsPlaying() {
        val activity = play(BusinessParams("http://localhost/notes", 0))
        shadowOf(Looper.getMainLooper()).idle()

        val started = shadowOf(activity).nextStartedActivity
        assertEquals(InnerBrowserActivity::class.java.name, started.component!!.className)
        assertEquals("http://localhost/notes", started.getStringExtra("extra_string"))
        assertEquals(ShadowVideoView.START, playerState(activity))
    }
}
