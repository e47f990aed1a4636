package ucux.frame.builder

import android.app.Dialog
import android.os.Looper
import android.support.v4.app.FragmentActivity
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import self.lucio.component.sweetdialog.SweetAlertDialog
import ucux.frame.FrameApp

/** Texts of the visible text views (buttons included) of a showing dialog, in screen order. */
internal fun visibleTexts(dialog: Dialog, onlyButtons: Boolean = false): List<String> {
    val out = ArrayList<String>()
    fun walk(v: View) {
        if (v.visibility != View.VISIBLE) return
        if (v is TextView && v.text.isNotEmpty() && (!onlyButtons || v is Button)) out.add(v.text.toString())
        if (v is ViewGroup) for (i in 0 until v.childCount) walk(v.getChildAt(i))
    }
    walk(dialog.window!!.decorView)
    return out
}

@RunWith(RobolectricTestRunner::class)
@Config(application = FrameApp::class)
class AlertBuilderTest {
    private val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()

    @Test
    fun alertShowsItsTextsAndOnlyPairedButtonsAndCallsThePairOnClick() {
        var clicked: SweetAlertDialog? = null
        val dialog = AlertBuilder.buildAlert(activity, "内容", "标题",
                okPair = Pair("好的", { d: SweetAlertDialog -> clicked = d }), cancelPair = null, autoShow = true)

        assertTrue(dialog.isShowing)
        assertTrue(visibleTexts(dialog).containsAll(listOf("标题", "内容")))
        assertEquals(listOf("好的"), visibleTexts(dialog, onlyButtons = true))
        shadowOf(dialog).clickOnText("好的")
        assertSame(dialog, clicked)
    }

    @Test
    fun loadingAlertCannotBeCancelled() {
        val dialog = AlertBuilder.buildLoadingAlert(activity, autoShow = true)

        dialog.onBackPressed()
        assertTrue(dialog.isShowing)
        assertTrue(visibleTexts(dialog).contains("正在加载，请稍后"))
        assertEquals(emptyList<String>(), visibleTexts(dialog, onlyButtons = true))
    }

    @Test
    fun actionSheetShowsChoicesAndReportsTheChosenIndex() {
        var chosen = -1
        AlertBuilder.buildActionSheet(activity, "开发版", "测试版") { _, index -> chosen = index }.show()
        shadowOf(Looper.getMainLooper()).idle()
        val sheet = ShadowDialog.getLatestDialog()

        assertEquals(listOf("开发版", "测试版", "取消"), visibleTexts(sheet, onlyButtons = true))
        shadowOf(sheet).clickOnText("测试版")
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(1, chosen)
        assertFalse(sheet.isShowing)
    }
}
