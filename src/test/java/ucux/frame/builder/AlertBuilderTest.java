/*
 * Runs AlertBuilder's dialogs in a real FragmentActivity under FrameApp and reads them through
 * DialogTexts. With false, DialogTexts.of includes title and content; with true, it gives only the
 * buttons. The tests check shown texts and buttons, that a click reaches the paired callback with
 * the dialog, that the loading alert ignores back, and that the action sheet reports the chosen
 * index and closes.
 */
package ucux.frame.builder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;
import java.util.Collections;

import kotlin.Pair;
import kotlin.Unit;
import self.lucio.component.sweetdialog.SweetAlertDialog;
import ucux.frame.FrameApp;

@RunWith(RobolectricTestRunner.class)
@Config(application = FrameApp.class)
public class AlertBuilderTest {
    /**
     * JUnit makes a new instance for each test, so each test gets a fresh activity.
     */
    private final FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();

    @Test
    public void alertShowsItsTextsAndOnlyPairedButtonsAndCallsThePairOnClick() {
        // A one-element array lets the lambda record the dialog it receives.
        SweetAlertDialog[] clicked = new SweetAlertDialog[1];
        SweetAlertDialog dialog = AlertBuilder.INSTANCE.buildAlert(activity, "内容", "标题",
                new Pair<>("好的", d -> { clicked[0] = d; return Unit.INSTANCE; }), null, true, true, true, AlertBuilder.INSTANCE.getWARNING_TYPE());

        assertTrue(dialog.isShowing());
        assertTrue(DialogTexts.of(dialog, false).containsAll(Arrays.asList("标题", "内容")));
        // The second button argument is null, so only the paired button is shown.
        assertEquals(Collections.singletonList("好的"), DialogTexts.of(dialog, true));
        DialogTexts.click(dialog, "好的");
        assertSame(dialog, clicked[0]);
    }

    @Test
    public void loadingAlertCannotBeCancelled() {
        SweetAlertDialog dialog = AlertBuilder.INSTANCE.buildLoadingAlert(activity, "正在加载，请稍后", true);

        // A back press leaves the loading alert open, and it shows no buttons.
        dialog.onBackPressed();
        assertTrue(dialog.isShowing());
        assertTrue(DialogTexts.of(dialog, false).contains("正在加载，请稍后"));
        assertEquals(Collections.emptyList(), DialogTexts.of(dialog, true));
    }

    @Test
    public void actionSheetShowsChoicesAndReportsTheChosenIndex() {
        // Starts at -1 so that a reported index 0 can be told apart.
        int[] chosen = {-1};
        AlertBuilder.INSTANCE.buildActionSheet(activity, new String[]{"开发版", "测试版"}, "取消", true,
                (sheet, index) -> { chosen[0] = index; return Unit.INSTANCE; }).show();
        // The sheet is shown through the looper, so idle first and then take the latest dialog.
        shadowOf(Looper.getMainLooper()).idle();
        Dialog sheet = ShadowDialog.getLatestDialog();

        // The cancel text is listed last, after the choices.
        assertEquals(Arrays.asList("开发版", "测试版", "取消"), DialogTexts.of(sheet, true));
        DialogTexts.click(sheet, "测试版");
        shadowOf(Looper.getMainLooper()).idle();
        // The second choice reports index 1, and the click also dismisses the sheet.
        assertEquals(1, chosen[0]);
        assertFalse(sheet.isShowing());
    }
}
