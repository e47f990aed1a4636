/*
 * Turns press-and-hold on a view into a voice recording. Touch down starts MediaRecorderUtil
 * writing a millis-named .amr file in the audio directory and starts a countdown. Sliding above
 * the view switches the hint to cancel. On release the recording is cancelled and its file deleted
 * when the finger is above the view or under 1.5 s have passed; otherwise it is reported as
 * finished. bindRecordViewAdapter must run before any touch or timer tick, because it sets the
 * lateinit callback and recorder. mIsSpeakFinished makes sure the timer limit and the release
 * report the recording only once.
 */
package ucux.app.homework

import android.content.Context
import android.os.CountDownTimer
import android.os.Handler
import android.os.Message
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.widget.Toast
import java.io.File
import java.lang.ref.WeakReference
import ucux.app.R
import ucux.app.hxchat.CommonUtils
import ucux.app.hxchat.MediaRecorderUtil
import ucux.frame.util.PathUtil

class VoiceRecordHelper(private var context: Context) {

    interface VoiceRecordStateCallback {
        fun onRecordStart()
        /**
         * In this class the message is non-null only when the recording was too short.
         */
        fun onRecordCancel(message: String? = null)
        /**
         * Only the file name is passed; the caller joins it with audioDirPath.
         */
        fun onRecordFinish(audioDirPath: String, fileName: String?)
        fun onRecordFail(e: Exception)
        fun notifyVolumeLevel(level: Int)
        fun notifyMillisUntilFinished(millisUntilFinished: Long, maxMilliseconds: Long)
        fun onMoveUpToCancelHint()
        fun onReleaseToCancelHint()
    }

    private lateinit var voiceRecorder: MediaRecorderUtil

    private lateinit var mRecordStateCallback: VoiceRecordStateCallback

    /**
     * Reset on each ACTION_DOWN and set once onSpeakFinished has run.
     */
    private var mIsSpeakFinished = false

    private var audioDirPath: String = PathUtil.getAudioDir(context)
    private var fileName: String? = null
    /**
     * Default is 60000 ms; the countdown ticks once per second.
     */
    private var maxMilliseconds = 60 * 1000L
    private var MIN_RECORD_DURATION = 1500L//最小录制时长
    private var recordStart = 0L

    /**
     * If this is called while a countdown is running, later cancel() calls reach only the new
     * timer.
     */
    fun setMaxMilliseconds(maxMilliseconds: Long) {
        this.maxMilliseconds = maxMilliseconds
        // A CountDownTimer keeps the length it was made with, so the new maximum needs a new one.
        mCountDown = newCountDown()
    }

    /**
     * Reads the directory again from PathUtil, the same source the initializer uses.
     */
    fun setAudioDirPath() {
        audioDirPath = PathUtil.getAudioDir(context)
    }

    /**
     * 绑定录音视图适配器
     */
    fun bindRecordViewAdapter(pressedToSpeakButton: View, recorderStateCallback: VoiceRecordStateCallback) {
        this.mRecordStateCallback = recorderStateCallback
        // The handler keeps only a weak reference to the callback.
        val micImageHandler = MicVoiceHandler(mRecordStateCallback)
        voiceRecorder = MediaRecorderUtil(micImageHandler)
        pressedToSpeakButton.setOnTouchListener(PressToSpeakListen())
    }

    /**
     * 录音倒计时
     */
    private var mCountDown: CountDownTimer = newCountDown()

    private fun newCountDown() = object : CountDownTimer(maxMilliseconds, 1000) {

        override fun onTick(millisUntilFinished: Long) {
            // The first tick arrives with close to maxMilliseconds remaining, e.g. about 60000 of
            // 60000.
            mRecordStateCallback.notifyMillisUntilFinished(millisUntilFinished, maxMilliseconds)
        }

        // At the limit the recording is ended and reported. A later ACTION_UP then reaches
        // onSpeakFinished again, which returns because the flag is set.
        override fun onFinish() {
            voiceRecorder.discardRecording()
            this@VoiceRecordHelper.onSpeakFinished()
        }
    }

    /**
     * 删除无效文件
     */
    fun deleteInvalidFile() {
        // fileName is kept from the last press, so this deletes that press's file.
        if (fileName != null) {
            val file = File(this.audioDirPath, fileName)
            if (file.exists()) {
                file.delete()
            }
        }
    }

    /**
     * 音量更新Handler
     */
    class MicVoiceHandler(recorderStateCallback: VoiceRecordStateCallback) : Handler() {

        private val mRecordViewStateCallbackRef: WeakReference<VoiceRecordStateCallback>

        init {
            this.mRecordViewStateCallbackRef = WeakReference(recorderStateCallback)
        }

        /**
         * msg.what carries the volume level. Handler() binds to the looper of the thread that
         * built it, here the one calling bindRecordViewAdapter.
         */
        override fun handleMessage(msg: Message?) {
            super.handleMessage(msg)
            val callback = this.mRecordViewStateCallbackRef.get()
            if (callback != null) {
                callback.notifyVolumeLevel(msg!!.what)
            }
        }
    }

    /**
     * 按钮监听事件
     */
    inner class PressToSpeakListen : View.OnTouchListener {
        override fun onTouch(v: View, event: MotionEvent): Boolean {
            // The action is not masked, so ACTION_CANCEL and pointer actions fall to the else
            // branch.
            when (event.action) {
                MotionEvent.ACTION_DOWN -> {
                    mIsSpeakFinished = false
                    if (!CommonUtils.isExitsSdcard()) {
                        Toast.makeText(context, context.getString(R.string.Send_voice_need_sdcard_support), Toast.LENGTH_SHORT).show()
                        // Returning false from ACTION_DOWN means the view gets no further events
                        // for this gesture.
                        return false
                    }
                    try {
                        v.isPressed = true
                        VoicePlayHelper.releaseVoicePlayer()
                        fileName = System.currentTimeMillis().toString() + ".amr"
                        voiceRecorder.startRecording(context, audioDirPath, fileName)//开始录音
                        recordStart = SystemClock.elapsedRealtime()
                        mCountDown.start()//开始计时
                        mRecordStateCallback.onRecordStart()
                        return true
                    } catch (e: Exception) {
                        e.printStackTrace()
                        v.isPressed = false
                        voiceRecorder.discardRecording()
                        mRecordStateCallback.onRecordFail(e)
                        return false
                    }
                }
                MotionEvent.ACTION_MOVE -> {
                    // y is relative to the view, so a negative value means the finger is above its
                    // top edge.
                    if (event.y < 0) {
                        mRecordStateCallback.onReleaseToCancelHint()
                    } else {
                        mRecordStateCallback.onMoveUpToCancelHint()
                    }
                    return true
                }
                MotionEvent.ACTION_UP -> {
                    v.isPressed = false
                    voiceRecorder.discardRecording()

                    // Recordings shorter than MIN_RECORD_DURATION (1500 ms) are cancelled and
                    // their file is deleted, unless the time limit has already reported it.
                    val recordDuration = SystemClock.elapsedRealtime() - recordStart
                    val isTooShort = recordDuration < MIN_RECORD_DURATION//录制时长是否过短
                    // For example, 1200 ms inside the view cancels with the too-short text, 4000
                    // ms above the view cancels with a null message, and a timer that has already
                    // finished goes to the else branch, which then does nothing.
                    if (!mIsSpeakFinished && (event.y < 0 || isTooShort)) {//手指移出录音按钮或者时间过短,取消录音
                        mRecordStateCallback.onRecordCancel(if (isTooShort) context.getString(R.string.The_recording_time_is_too_short) else null)
                        deleteInvalidFile()
                    } else {
                        onSpeakFinished()
                    }
                    mCountDown.cancel()//停止计时
                    return true
                }
                else -> {
                    // Cancels without a message and returns false.
                    voiceRecorder.discardRecording()
                    mCountDown.cancel()//停止计时
                    mRecordStateCallback.onRecordCancel()
                    deleteInvalidFile()
                    return false
                }
            }
        }
    }

    /**
     * 录音结束,返回录音文件
     */
    private fun onSpeakFinished() {
        if (!mIsSpeakFinished) {
            try {
                // The path throws when the recorder made no file, which fails the recording
                // instead of finishing it.
                voiceRecorder.voiceFilePath
                mRecordStateCallback.onRecordFinish(audioDirPath, fileName)
            } catch (e: Exception) {
                e.printStackTrace()
                mRecordStateCallback.onRecordFail(e)
            }

            // Set on failure too, so neither the timer nor the release reports the same recording
            // twice.
            mIsSpeakFinished = true
        }
    }
}
