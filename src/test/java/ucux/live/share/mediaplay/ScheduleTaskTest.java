/*
 * Robolectric tests that start MediaPlayActivity with one BusinessParams item and advance the main
 * looper's clock until the item is due. A text item should pause the player and show a dialog
 * whose confirm button resumes playback. A link item should start InnerBrowserActivity with that
 * link while the player keeps its START state.
 */
package ucux.live.share.mediaplay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowVideoView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;

import ucux.frame.FrameApp;
import ucux.frame.activity.InnerBrowserActivity;
import ucux.frame.builder.DialogTexts;
import ucux.live.bean.temp.BusinessParams;

@RunWith(RobolectricTestRunner.class)
@Config(application = FrameApp.class)
public class ScheduleTaskTest {

    private static MediaPlayActivity play(BusinessParams item) {
        Intent intent = MediaPlayActivity.Companion.newIntent(RuntimeEnvironment.getApplication(),
                "http://localhost/v.mp4", new ArrayList<>(Collections.singletonList(item)));
        // setup() drives the activity through create, start and resume, so the fragment and its
        // player exist before any looper time passes.
        return Robolectric.buildActivity(MediaPlayActivity.class, intent).setup().get();
    }

    private static int playerState(MediaPlayActivity activity) {
        // Assumes the player fragment is the first fragment in the manager; any other fragment at
        // index 0 fails the cast.
        MediaPlayerFragment fragment = (MediaPlayerFragment) activity.getSupportFragmentManager().getFragments().get(0);
        return shadowOf(fragment.mPlayer).getCurrentVideoState();
    }

    @Test
    public void dueTextPausesThePlayerAndConfirmingResumesIt() {
        MediaPlayActivity activity = play(new BusinessParams("请做笔记", 5000));
        // Idling the paused main looper for 4000 ms runs only tasks due by then, so the item built
        // with 5000 must not have fired yet.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(4000));
        assertEquals(ShadowVideoView.START, playerState(activity));

        // Adding 1000 ms brings the total to 5000, the point at which the item is expected to
        // fire.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        assertEquals(ShadowVideoView.PAUSE, playerState(activity));
        Dialog alert = ShadowDialog.getLatestDialog();
        assertTrue(DialogTexts.of(alert, false).contains("请做笔记"));

        // Throws AssertionError, failing the test, if no visible view shows this text.
        DialogTexts.click(alert, "确定");
        assertFalse(alert.isShowing());
        assertEquals(ShadowVideoView.START, playerState(activity));
    }

    @Test
    public void dueLinkOpensTheInnerBrowserAndKeepsPlaying() {
        // With 0 the item is expected to fire on the first idle, without advancing the clock.
        MediaPlayActivity activity = play(new BusinessParams("http://localhost/notes", 0));
        shadowOf(Looper.getMainLooper()).idle();

        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(InnerBrowserActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("http://localhost/notes", started.getStringExtra("extra_string"));
        assertEquals(ShadowVideoView.START, playerState(activity));
    }
}
