/*
 * Plays one voice clip, either straight from a local file or, when that file is missing, after
 * DownloadService fetches the remote URL and the event bus reports completion. The companion keeps
 * a single shared instance, and each new request first stops the one before it. Before playback
 * the audio mode and speakerphone state are saved and then changed: in-call routing is used with a
 * headset or Bluetooth, otherwise the speaker. stopPlayVoice puts both back. The event bus
 * subscription lasts from startDownload until the download completes, fails or is stopped.
 */
package ucux.app.homework

import android.annotation.SuppressLint
import android.content.Context
import android.media.AudioManager
import android.media.MediaPlayer
import android.text.TextUtils
import java.io.File
import org.simple.eventbus.Subscriber
import org.simple.eventbus.ThreadMode
import ucux.app.R
import ucux.app.utils.AppUtil
import ucux.app.utils.ExceptionUtil
import ucux.app.utils.NetworkUtil
import ucux.app.v4.mgr.download.DownloadService
import ucux.app.v4.mgr.download.expose.DownErrorEvent
import ucux.app.v4.mgr.download.expose.DownProgressEvent
import ucux.app.v4.mgr.download.expose.TaskParams
import ucux.frame.util.PathUtil

/**
 * 语音播放帮助类
 * 异步下载
 * 或本地播放
 */
class VoicePlayHelper private constructor(var context: Context, var localUrl: String?, val remoteUrl: String?) {

    /**
     * Created fresh on each call to playVoice(String?); the completion listener and the error path
     * release it and set it back to null.
     */
    private var mediaPlayer: MediaPlayer? = null

    // 正在播放
    private var isPlaying = false

    // 正在下载
    private var isDownloading = false

    // 播放状态回调
    private var playStateCallback: VoicePlayStateCallback? = null

    // The audio mode and speakerphone state from before playback, given back when it stops
    private var modeBefore: Int? = null
    /**
     * Only read while modeBefore is non-null; playVoice sets the two together.
     */
    private var speakerphoneBefore = false

    /**
     * 播放状态回调接口
     */
    interface VoicePlayStateCallback {
        // 开始播放
        fun onPlayStart()

        // 结束播放
        fun onPlayEnd()

        // 播放异常
        fun onPlayError(message: String)
    }

    /**
     * Guards the subscription so register and unregister each happen once; the stop, complete and
     * error paths all call unRegisterEventBus, and repeated calls do nothing.
     */
    private var isEventBusRegisted = false

    private fun registerEventBus() {
        if (!isEventBusRegisted) {
            AppUtil.registEventBus(this)
            isEventBusRegisted = true
        }
    }

    private fun unRegisterEventBus() {
        if (isEventBusRegisted) {
            AppUtil.unregistEventBus(this)
            isEventBusRegisted = false
        }
    }

    /**
     * 停止播放
     */
    fun stopPlayVoice() {
        // isDownloading only turns true after a progress event for remoteUrl, so a download that
        // has not reported progress yet is unsubscribed here but not stopped. The audio state is
        // put back only while modeBefore is set, and clearing it makes that happen at most once.
        try {
            if (isDownloading) stopDownload()
            unRegisterEventBus()
            mediaPlayer?.stop()
            mediaPlayer?.release()
            modeBefore?.let {
                val audioManager = context.getSystemService(Context.AUDIO_SERVICE) as AudioManager
                audioManager.mode = it
                audioManager.isSpeakerphoneOn = speakerphoneBefore
                modeBefore = null
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        // Runs outside the try, so onPlayEnd fires even when nothing played or a step threw, for
        // example when the companion replaces an instance that is still downloading.
        playStateCallback?.onPlayEnd()
        this.isPlaying = false
    }

    /**
     * 设置回调
     */
    fun setPlayStateCallback(playStateCallback: VoicePlayStateCallback): VoicePlayHelper {
        this.playStateCallback = playStateCallback
        return this
    }

    /**
     * The local file is used when its path is non-empty and the file exists; otherwise the clip is
     * downloaded when a remote URL is given. With both empty nothing happens and no callback
     * fires.
     */
    fun playVoice() {
        if (!TextUtils.isEmpty(localUrl) && File(localUrl).exists()) {
            playVoice(localUrl)
        } else if (!TextUtils.isEmpty(remoteUrl)) {
            startDownload()
        }
    }

    private fun startDownload() {
        // Subscribes before the network check, so after the no-network return the subscription
        // stays until stopPlayVoice runs.
        registerEventBus()
        if (!NetworkUtil.isNetworkActive(context)) {
            playStateCallback?.onPlayError(getString(R.string.alert_no_network))
            return
        }
        if (localUrl.isNullOrEmpty()) {
            localUrl = PathUtil.getAudioPath(context, remoteUrl!!.substringAfterLast("/", System.currentTimeMillis().toString() + ".amr"))
        }
        val taskParams = TaskParams.Builder().remoteUrl(remoteUrl).localUrl(localUrl)
                .fileDisplayName(File(localUrl).name).showNotify(false).type(0).build()
        DownloadService.startDownload(context, taskParams)
    }

    private fun stopDownload() {
        unRegisterEventBus()
        DownloadService.stopDownload(context, remoteUrl)
    }

    /**
     * The parameter shadows the property; both callers pass the property itself.
     */
    private fun playVoice(localUrl: String?) {
        try {
            val audioManager = context.getSystemService(Context.AUDIO_SERVICE) as AudioManager
            mediaPlayer = MediaPlayer()
            // Saved before anything is changed, so stopPlayVoice can put back the state from
            // before playback.
            modeBefore = audioManager.mode
            speakerphoneBefore = audioManager.isSpeakerphoneOn

            if (audioManager.isBluetoothA2dpOn || audioManager.isWiredHeadsetOn) {
                audioManager.isSpeakerphoneOn = false
                audioManager.mode = AudioManager.MODE_IN_CALL
                mediaPlayer!!.setAudioStreamType(AudioManager.STREAM_VOICE_CALL)
            } else {
                audioManager.mode = AudioManager.MODE_NORMAL
                audioManager.isSpeakerphoneOn = true
                mediaPlayer!!.setAudioStreamType(AudioManager.STREAM_RING)
            }

            mediaPlayer!!.setDataSource(localUrl)
            mediaPlayer!!.prepare()
            // The listener releases the player and clears it before calling stopPlayVoice, so the
            // stop and release calls there find null and are skipped.
            mediaPlayer!!.setOnCompletionListener {
                mediaPlayer!!.release()
                mediaPlayer = null
                stopPlayVoice()
            }
            isPlaying = true
            mediaPlayer!!.start()
            playStateCallback?.onPlayStart()
        } catch (e: Exception) {
            e.printStackTrace()
            mediaPlayer?.release()
            mediaPlayer = null
            playStateCallback?.onPlayError("语音播放出错")
            deleteFileAfterFailed()
        }

    }

    private fun getString(resId: Int): String {
        return context.getString(resId)
    }

    /* EventBus订阅 */

    @Subscriber(mode = ThreadMode.MAIN, tag = "tag_down_progress_event")
    fun handleProgress(event: DownProgressEvent) {
        // Progress events are the only thing that sets isDownloading, and only for this URL.
        if (event.url == remoteUrl) {
            isDownloading = true
        }
    }

    @Subscriber(mode = ThreadMode.MAIN, tag = "tag_down_complete_event")
    fun handleComplete(url: String) {
        // On a match, playback starts from the localUrl chosen in startDownload.
        if (url == remoteUrl) {
            isDownloading = false
            unRegisterEventBus()
            playVoice(localUrl)
        }
    }

    @Subscriber(mode = ThreadMode.MAIN, tag = "tag_down_error_event")
    fun handleError(event: DownErrorEvent) {
        if (event.url == remoteUrl) {
            playStateCallback?.onPlayError(ExceptionUtil.getMessage(event.error))
            // Removes any partial file so the next playVoice downloads it again instead of trying
            // to play it.
            deleteFileAfterFailed()
            isDownloading = false
            unRegisterEventBus()
        }
    }

    private fun deleteFileAfterFailed() {
        if (!TextUtils.isEmpty(localUrl)) {
            val file = File(localUrl)
            if (file.exists()) {
                file.delete()
            }
        }
    }

    companion object {

        /**
         * Holds at most one helper, and with it that helper's Context.
         */
        @SuppressLint("StaticFieldLeak")
        private var voicePlayHelper: VoicePlayHelper? = null

        /**
         * Stopping the old helper fires onPlayEnd on its callback before the new helper starts.
         */
        fun playVoice(context: Context, localUrl: String?, remoteUrl: String?, callback: VoicePlayHelper.VoicePlayStateCallback) {
            if (voicePlayHelper != null) {
                voicePlayHelper!!.stopPlayVoice()
            }

            voicePlayHelper = VoicePlayHelper(context, localUrl, remoteUrl).setPlayStateCallback(callback)
            voicePlayHelper!!.playVoice()
        }

        /**
         * 释放播放器
         */
        fun releaseVoicePlayer() {
            // VoiceRecordHelper calls this on touch down, so recording never overlaps playback.
            if (voicePlayHelper != null) {
                voicePlayHelper!!.stopPlayVoice()
                voicePlayHelper = null
            }
        }
    }
}
