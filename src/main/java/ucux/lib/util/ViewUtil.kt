package ucux.lib.util

import android.support.v7.widget.RecyclerView

object ViewUtil {
    /** A list inside another scrolling view hands its scrolling to that view and measures all its rows. */
    @JvmStatic
    fun fixNestedScroll(recycler: RecyclerView) {
        recycler.isNestedScrollingEnabled = false
        recycler.layoutManager?.isAutoMeasureEnabled = true
    }
}
