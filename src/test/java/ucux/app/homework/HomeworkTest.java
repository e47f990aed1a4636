/*
 * Drives the homework explain and ask screens under Robolectric against the API server of the base
 * class, checking marks, the image viewer, follow-up questions, feedback, and voice recording,
 * playback and download. explain() logs in and opens point 1 as runExplain would, ask() opens the
 * follow-up screen from it, and open() waits until point 1's two marks are shown. Touches are
 * placed by fractions of the mark container, and the main looper runs only when a helper idles it,
 * so each step that posts work is followed by idle or waitFor.
 */
package ucux.app.homework;

import static android.view.MotionEvent.ACTION_DOWN;
import static android.view.MotionEvent.ACTION_UP;
import static java.util.Arrays.asList;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.*;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.*;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.*;
import java.util.function.BooleanSupplier;

import ucux.app.R;
import ucux.app.v4.mgr.download.DownloadService;
import ucux.entity.homework.Explain;
import ucux.entity.homework.ExplainDetail;
import ucux.frame.api.ApiServerTestBase;
import ucux.frame.builder.DialogTexts;
import ucux.frame.util.PathUtil;

public class HomeworkTest extends ApiServerTestBase {

    /**
     * Advances the paused main looper by ms, running each task due by then; idle(0) runs only what
     * is already due.
     */
    private static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        // Up to 500 rounds, each idling the main looper 10 ms and sleeping 10 ms of real time so
        // work on other threads can finish, about 5 s before the assertion fails; a condition that
        // turns true after three rounds returns after about 30 ms.
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++, Thread.sleep(10)) idle(10);
        assertTrue(done.getAsBoolean());
    }

    private static List<MarkView> marks(Activity a) {
        List<MarkView> out = new ArrayList<>();
        MarkViewContainer c = a.findViewById(R.id.markViewContainer);
        // A missing container gives an empty list; only MarkView children count, in child order.
        for (int i = 0; c != null && i < c.getChildCount(); i++)
            if (c.getChildAt(i) instanceof MarkView) out.add((MarkView) c.getChildAt(i));
        return out;
    }

    private static List<String> texts(Activity a) {
        List<String> out = new ArrayList<>();
        // Each mark's text starts with its number, as in "1 ...", which the tests compare.
        for (MarkView m : marks(a)) out.add(m.getText().toString());
        return out;
    }

    private static HomeworkActivity open(Intent intent) throws InterruptedException {
        HomeworkActivity a = Robolectric.buildActivity(HomeworkActivity.class, intent).setup().get();
        // Both screens open with point 1's two marks, a text and a voice, once its data has
        // loaded.
        waitFor(() -> texts(a).size() == 2);
        return a;
    }

    /** Point 1's explain screen, as runExplain starts it from a screen. */
    private HomeworkActivity explain() throws Exception {
        // The image goes where the server serves files from, so the explain screen can load
        // /files/hw1.png; the copy fails if the file is already there.
        Files.copy(Paths.get("stubs/stub/server/files/hw1.png"), files.getRoot().toPath().resolve("hw1.png"));
        login("demo", "123456");
        // A plain activity starts the screen, so the shadow captures the intent instead of
        // launching it, and open builds the real screen from it.
        Activity from = Robolectric.setupActivity(Activity.class);
        HomeworkActivity.runExplain(from, 1);
        return open(shadowOf(from).getNextStartedActivity());
    }

    private static HomeworkActivity ask(HomeworkActivity explain) throws InterruptedException {
        explain.findViewById(R.id.btnAsk).performClick();
        // The ask screen is started for a result, so its intent comes from the for-result record.
        return open(shadowOf(explain).getNextStartedActivityForResult().intent);
    }

    private static void touch(View v, int action, float x, float y) {
        // Down time and event time are 0 with no meta state; idle(0) then runs what the touch
        // posted.
        v.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
        idle(0);
    }

    private static void tap(Activity a, float fx, float fy) {
        View c = a.findViewById(R.id.markViewContainer);
        // Fractions of the container's size: 0.8 of a 1000 px wide container is x 800.
        float x = fx * c.getWidth(), y = fy * c.getHeight();
        touch(c, ACTION_DOWN, x, y);
        touch(c, ACTION_UP, x, y);
    }

    private static void addText(Activity a, float fx, float fy, String text) {
        // The tap picks the spot; the typed text and the send button then add a mark there.
        tap(a, fx, fy);
        ((TextView) a.findViewById(R.id.editText)).setText(text);
        a.findViewById(R.id.btnSendText).performClick();
    }

    private static void playable(String path) {
        // Registers 3000 ms of media with no prepare delay, so the shadow MediaPlayer can prepare
        // that path.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), new ShadowMediaPlayer.MediaInfo(3000, 0));
    }

    private static void runDownload() {
        // The app only starts DownloadService; the test runs it with the captured intent as start
        // id 1.
        Intent it = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        Robolectric.buildService(DownloadService.class, it).create().startCommand(0, 1);
    }

    @Test
    public void explainShowsImageWithMarksAndClickOpensViewer() throws Exception {
        HomeworkActivity a = explain();
        assertNotNull(((ImageView) a.findViewById(R.id.image)).getDrawable());
        // Point 1 shows its text mark and a voice mark labelled as playable.
        assertEquals(asList("1 先列出已知条件", "2 ▶ 语音"), texts(a));
        MarkView m = marks(a).get(0);
        View c = a.findViewById(R.id.markViewContainer);
        // The first mark is centred at 0.30 of the container width, within 1.5 px.
        assertEquals(0.30f * c.getWidth(), m.getLeft() + m.getWidth() / 2f, 1.5f);

        // A click on the image area opens the viewer with the served image as its first item.
        c.performClick();
        Intent scan = shadowOf(a).getNextStartedActivity();
        assertEquals(ImageScanActivity.class.getName(), scan.getComponent().getClassName());
        assertTrue(((ucux.frame.bean.ScanEntity) scan.getSerializableExtra(ImageScanActivity.EXTRA_SCAN_ENTITY))
                .getItems().get(0).getUrl().endsWith("/files/hw1.png"));
    }

    @Test
    public void askAddsDeletesReordersAndSends() throws Exception {
        HomeworkActivity explain = explain();
        HomeworkActivity a = ask(explain);
        // Sending with nothing added only shows a toast.
        a.findViewById(R.id.btnSend).performClick();
        assertEquals("请先添加追问", ShadowToast.getTextOfLatestToast());

        addText(a, 0.8f, 0.8f, "第一问");
        addText(a, 0.1f, 0.9f, "第二问");
        // New marks continue the numbering after point 1's two.
        assertEquals(asList("1 先列出已知条件", "2 ▶ 语音", "3 第一问", "4 第二问"), texts(a));
        // Deleting the third mark renumbers the rest, so the second question becomes 3.
        marks(a).get(2).performLongClick();
        DialogTexts.click(ShadowDialog.getLatestDialog(), "删除");
        assertEquals(asList("1 先列出已知条件", "2 ▶ 语音", "3 第二问"), texts(a));

        a.findViewById(R.id.btnSend).performClick();
        waitFor(a::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        Intent data = shadowOf(a).getResultIntent();
        Explain sent = data.<ExplainDetail>getParcelableExtra(HwAskFragment.ARG_EXPLAIN_DETAIL).getExplains().get(2);
        // The sent question has order and exseqid 3 and its tap position as two-decimal fractions,
        // 0.1 and 0.9 giving "0.10,0.90".
        assertEquals(asList(3, 3, "第二问", "0.10,0.90"),
                asList(sent.getOrder(), sent.getExseqid(), sent.getContent(), sent.getCoordinate()));
        // Handing the result back to the explain screen makes it show the new mark.
        shadowOf(explain).receiveResult(a.getIntent(), Activity.RESULT_OK, data);
        waitFor(() -> texts(explain).contains("3 第二问"));
    }

    @Test
    public void feedbackLoadsReasonsAndSendsTheSelectionToTheServer() throws Exception {
        HomeworkActivity a = explain();
        a.findViewById(R.id.btnFeedback).performClick();
        idle(0);
        // idle(0) lets the fragment transaction run, so the dialog can be found by its tag.
        HwFeedbackDialog f = (HwFeedbackDialog) a.getSupportFragmentManager().findFragmentByTag("feedback");
        // The reasons come from the server, so the test waits until they are listed.
        waitFor(() -> DialogTexts.of(f.getDialog(), false).containsAll(asList("全部没听懂，需要重新讲解", "语音听不清")));
        CheckBox alone = f.getDialog().findViewById(R.id.cbFistItem);
        DialogTexts.click(f.getDialog(), "全部没听懂，需要重新讲解");
        DialogTexts.click(f.getDialog(), "讲解太快");
        // Choosing another reason clears the first item, which stands alone.
        assertFalse(alone.isChecked());
        ((TextView) f.getDialog().findViewById(R.id.edtContent)).setText(" 例题太少 ");
        // The typed text is trimmed, and submitting closes the dialog.
        DialogTexts.click(f.getDialog(), "提交");
        assertNull(f.getDialog());
        // The toast joins the chosen reason and the typed text.
        waitFor(() -> "已反馈：讲解太快，例题太少".equals(ShadowToast.getTextOfLatestToast()));
        // The server records point 1's feedback: the chosen reason with type 0 and the typed text
        // with type 2.
        assertEquals("[{\"content\":\"讲解太快\",\"type\":0},{\"content\":\"例题太少\",\"type\":2}]", server.feedback(1).toString());
    }

    @Test
    public void holdToRecordAddsAVoiceMarkThatPlaysItsFileAndSendsItUploaded() throws Exception {
        // External storage is marked mounted before the audio folder is looked up.
        ShadowEnvironment.setExternalStorageState("mounted");
        HomeworkActivity explain = explain();
        HomeworkActivity a = ask(explain);
        // The tap fixes where the voice mark goes; voice mode then shows the hold-to-speak button.
        tap(a, 0.5f, 0.9f);
        a.findViewById(R.id.voiceModeBtn).performClick();
        View speak = a.findViewById(R.id.pressToSpeakBtn);
        File dir = new File(PathUtil.getAudioDir(a));
        touch(speak, ACTION_DOWN, 5, 5);
        touch(speak, ACTION_UP, 5, 5);
        // A press released at once is refused and leaves no file in the audio folder.
        assertEquals("录音时间太短", ShadowToast.getTextOfLatestToast());
        assertEquals(0, dir.list().length);

        touch(speak, ACTION_DOWN, 5, 5);
        // Holding 2100 ms shows the elapsed time as 2 whole seconds.
        idle(2100);
        assertEquals("已录音2\"", ((TextView) a.findViewById(R.id.recordingTime)).getText().toString());
        touch(speak, ACTION_UP, 5, 5);
        MarkView voice = marks(a).get(2);
        // Before sending, the voice mark's content is the local recording's path.
        String path = voice.getMark().getExplain().getContent();
        assertEquals(asList("3 ▶ 语音", dir, true),
                asList(voice.getText().toString(), new File(path).getParentFile(), new File(path).isFile()));

        playable(path);
        voice.performClick();
        assertEquals("3 ■ 播放中", voice.getText().toString());

        a.findViewById(R.id.btnSend).performClick();
        waitFor(a::isFinishing);
        Intent data = shadowOf(a).getResultIntent();
        String url = data.<ExplainDetail>getParcelableExtra(HwAskFragment.ARG_EXPLAIN_DETAIL).getExplains().get(2).getContent();
        // Sending uploads the recording, so the result carries the server's /uploads/ url in place
        // of the path.
        assertTrue(url, url.startsWith("http://127.0.0.1:" + server.port() + "/uploads/"));
        shadowOf(explain).receiveResult(a.getIntent(), Activity.RESULT_OK, data);
        waitFor(() -> marks(explain).size() == 3);
        // The explain screen downloads the voice into the audio folder under the url's last
        // segment, and it must match the recorded bytes.
        File local = new File(PathUtil.getAudioPath(explain, url.substring(url.lastIndexOf('/') + 1)));
        playable(local.getPath());
        marks(explain).get(2).performClick();
        runDownload();
        waitFor(() -> marks(explain).get(2).getText().toString().equals("3 ■ 播放中"));
        assertArrayEquals(Files.readAllBytes(Paths.get(path)), Files.readAllBytes(local.toPath()));

        // a maximum set before recording ends it on time
        List<String> calls = new ArrayList<>();
        VoiceRecordHelper helper = new VoiceRecordHelper(explain);
        helper.setMaxMilliseconds(3000);
        View button = new View(explain);
        // A proxy stands for the callback and records the name of each method the helper calls on
        // it.
        helper.bindRecordViewAdapter(button, (VoiceRecordHelper.VoiceRecordStateCallback) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{VoiceRecordHelper.VoiceRecordStateCallback.class}, (p, m, args) -> {
                    calls.add(m.getName());
                    return null;
                }));
        touch(button, ACTION_DOWN, 5, 5);
        // Held past the 3000 ms maximum with no release, the recording still finishes.
        idle(3100);
        assertTrue(calls.toString(), calls.contains("onRecordFinish"));
    }

    @Test
    public void remoteVoiceIsDownloadedThenPlayedAndAFailedOneDeleted() throws Exception {
        // Point 2's voice file is served from the server's files folder.
        File served = new File(files.getRoot(), "voice1.amr");
        Files.copy(Paths.get("stubs/stub/server/files/voice1.amr"), served.toPath());
        HomeworkActivity a = explain();
        File local = new File(PathUtil.getAudioPath(a, "voice1.amr"));
        playable(local.getPath());
        MarkView voice = marks(a).get(1);
        AudioManager audio = (AudioManager) a.getSystemService(Context.AUDIO_SERVICE);
        // With a wired headset on, playback switches the audio mode to MODE_IN_CALL.
        audio.setWiredHeadsetOn(true);
        voice.performClick();
        // The click starts a download, run here, and playback follows once the file is local.
        runDownload();
        waitFor(() -> voice.getText().toString().equals("2 ■ 播放中"));
        assertEquals(served.length(), local.length());
        assertEquals(AudioManager.MODE_IN_CALL, audio.getMode());

        voice.performClick(); // stops it, and gives the audio mode back
        assertEquals(AudioManager.MODE_NORMAL, audio.getMode());
        // With the served file gone, the next click's download gets HTTP 404.
        assertTrue(served.delete());
        voice.performClick();
        runDownload();
        waitFor(() -> "网络连接失败：下载失败：HTTP 404".equals(ShadowToast.getTextOfLatestToast()));
        // After the failed download no local copy is left.
        assertFalse(local.exists());
    }
}
