package ucux.app.homework

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.widget.FrameLayout
import java.util.Locale

/**
 * Lays marks over the image it covers, each at its explain's coordinate ("x,y", fractions of the
 * width and height). With manual adding on, a tap picks the place of the next mark (a second tap
 * cancels it) and addMark puts the mark there.
 */
class MarkViewContainer @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : FrameLayout(context, attrs) {

    interface MarkCallback {
        fun onAddMarkPrepared()
        fun onAddMarkCompleted(mark: Mark)
        fun onAddMarkCancel()
    }

    private var markCallback: MarkCallback? = null
    private var markLongClickListener: ((MarkView) -> Boolean)? = null
    private var touchX = 0f
    private var touchY = 0f
    /** The place picked for the next mark, or null. */
    private var pending: View? = null
    private var pendingCoordinate: String? = null

    private val markViews: List<MarkView>
        get() = (0 until childCount).mapNotNull { getChildAt(it) as? MarkView }

    /** The order the next mark gets: one more than the highest order shown. */
    val addingOrder: Int
        get() = (markViews.mapNotNull { it.mark.explain?.order }.maxOrNull() ?: 0) + 1

    /** The picked place of the next mark, or the middle when none was picked. */
    val addingCoordinate: String
        get() = pendingCoordinate ?: "0.50,0.50"

    fun setMarks(marks: List<Mark>) {
        markViews.forEach { removeView(it) }
        marks.forEach { addMarkView(it) }
    }

    fun setMarkCallBack(callback: MarkCallback) {
        markCallback = callback
    }

    fun setOnMarkLongClickListener(listener: (MarkView) -> Boolean) {
        markLongClickListener = listener
    }

    fun enableAddMarkManual() {
        setOnClickListener {
            if (pending != null) {
                clearPending()
                markCallback?.onAddMarkCancel()
            } else if (width > 0 && height > 0) {
                pendingCoordinate = String.format(Locale.US, "%.2f,%.2f", touchX / width, touchY / height)
                val dot = View(context)
                dot.setBackgroundColor(Color.RED)
                dot.tag = pendingCoordinate
                pending = dot
                addView(dot, LayoutParams(24, 24))
                markCallback?.onAddMarkPrepared()
            }
        }
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        touchX = event.x
        touchY = event.y
        return super.onTouchEvent(event)
    }

    fun addMark(mark: Mark) {
        val explain = mark.explain
        if (explain != null) explain.exseqid = explain.order
        addMarkView(mark)
        clearPending()
        markCallback?.onAddMarkCompleted(mark)
    }

    fun getMarkByType(type: Int): List<Mark> = markViews.map { it.mark }.filter { it.type == type }

    /** After the mark with [exseqid] is gone, every later mark moves one place up. */
    fun reOrderAfter(exseqid: Int) {
        markViews.forEach {
            val explain = it.mark.explain
            if (explain != null && explain.exseqid > exseqid) {
                explain.exseqid--
                explain.order--
                it.refresh()
            }
        }
    }

    fun hideAllMark() = markViews.forEach { it.visibility = View.INVISIBLE }

    fun showAllMark() = markViews.forEach { it.visibility = View.VISIBLE }

    private fun addMarkView(mark: Mark) {
        val view = MarkView(context, mark)
        view.setOnLongClickListener { markLongClickListener?.invoke(view) ?: false }
        view.tag = mark.explain?.coordinate
        addView(view, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT))
    }

    private fun clearPending() {
        pending?.let { removeView(it) }
        pending = null
        pendingCoordinate = null
    }

    /** Each child is centred on its coordinate (kept in its tag), kept inside the bounds. */
    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        val w = right - left
        val h = bottom - top
        for (i in 0 until childCount) {
            val child = getChildAt(i)
            val xy = (child.tag as? String)?.split(",")?.mapNotNull { it.trim().toFloatOrNull() }
            val x = if (xy != null && xy.size == 2) xy[0] * w else w / 2f
            val y = if (xy != null && xy.size == 2) xy[1] * h else h / 2f
            val cl = (x - child.measuredWidth / 2f).toInt().coerceIn(0, maxOf(0, w - child.measuredWidth))
            val ct = (y - child.measuredHeight / 2f).toInt().coerceIn(0, maxOf(0, h - child.measuredHeight))
            child.layout(cl, ct, cl + child.measuredWidth, ct + child.measuredHeight)
        }
    }
}
