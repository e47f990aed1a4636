/*
 * Shows one mark as a one-line numbered label on a coloured background. A tap on a text mark shows
 * its whole text in a toast. A tap on a voice mark starts or stops playback through
 * VoicePlayHelper, whose callbacks switch isPlaying and redraw the label.
 */
package ucux.app.homework

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Color
import android.text.TextUtils
import android.view.ViewGroup
import android.widget.TextView
import android.widget.Toast
import java.io.File

/**
 * Shows one mark as a small numbered label: a text mark shows its text (a tap shows it whole), a
 * voice mark plays its voice on a tap, from its local file or else downloaded from its url.
 */
@SuppressLint("ViewConstructor")
class MarkView(context: Context, val mark: Mark) : TextView(context) {

    /**
     * Set only by the playback callbacks; it decides both the label and whether a tap stops or
     * starts playback.
     */
    var isPlaying = false
        private set

    init {
        setPadding(12, 6, 12, 6)
        setTextColor(Color.WHITE)
        // Ask marks (types 7 and 9) get a different background colour from the detail's own marks.
        setBackgroundColor(if (mark.type == Mark.TYPE_ASK_TEXT || mark.type == Mark.TYPE_ASK_VOICE) 0xCCFF7043.toInt() else 0xCC1E88E5.toInt())
        maxWidth = 400
        setSingleLine()
        ellipsize = TextUtils.TruncateAt.END
        refresh()
        setOnClickListener { onMarkClick() }
    }

    /**
     * Voice is decided by the explain's type, not the mark's type, so an ask voice mark also
     * counts as voice.
     */
    private val isVoice: Boolean
        get() = mark.explain?.type == 2

    fun refresh() {
        val explain = mark.explain
        val order = explain?.order ?: 0
        text = when {
            // For example, a voice explain with order 3 reads "3 ▶ 语音" until it plays.
            isVoice -> "$order ${if (isPlaying) "■ 播放中" else "▶ 语音"}"
            else -> "$order ${explain?.content.orEmpty()}"
        }
    }

    private fun onMarkClick() {
        // A mark without explain content ignores taps.
        val content = mark.explain?.content ?: return
        if (!isVoice) {
            Toast.makeText(context, content, Toast.LENGTH_SHORT).show()
            return
        }
        if (isPlaying) {
            VoicePlayHelper.releaseVoicePlayer()
            return
        }
        // Content without "://" that names an existing file is played as a local path; anything
        // else is passed as a url.
        val isLocal = !content.contains("://") && File(content).exists()
        VoicePlayHelper.playVoice(context, if (isLocal) content else null, if (isLocal) null else content,
                object : VoicePlayHelper.VoicePlayStateCallback {
                    override fun onPlayStart() = setPlaying(true)
                    override fun onPlayEnd() = setPlaying(false)
                    override fun onPlayError(message: String) {
                        setPlaying(false)
                        Toast.makeText(context, message, Toast.LENGTH_SHORT).show()
                    }
                })
    }

    private fun setPlaying(playing: Boolean) {
        isPlaying = playing
        refresh()
    }

    /** Takes this mark off its container. */
    fun deleteSelf() {
        // The player is released only when this view is the one playing, so deleting a silent mark
        // leaves another mark's playback running.
        if (isPlaying) VoicePlayHelper.releaseVoicePlayer()
        (parent as? ViewGroup)?.removeView(this)
    }
}
