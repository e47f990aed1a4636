package ucux.app.homework

import android.os.Parcelable
import ucux.entity.homework.Explain
import ucux.entity.homework.ExplainDetail

/**
 * One mark over a homework image. Its [data] is the Explain it shows. Types 1 / 2 are a detail's
 * own text / voice explains; 7 / 9 are text / voice asks added on the ask screen.
 */
class Mark(val type: Int) {
    var data: Parcelable? = null

    val explain: Explain?
        get() = data as? Explain

    companion object {
        const val TYPE_TEXT = 1
        const val TYPE_VOICE = 2
        const val TYPE_ASK_TEXT = 7
        const val TYPE_ASK_VOICE = 9

        /** The detail's explains as marks, each typed by its explain's type (1 text, 2 voice). */
        @JvmStatic
        fun convertToMarkList(detail: ExplainDetail): List<Mark> = detail.explains.orEmpty().map {
            val mark = Mark(if (it.type == 2) TYPE_VOICE else TYPE_TEXT)
            mark.data = it
            mark
        }
    }
}
