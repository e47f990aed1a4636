/*
 * Keeps at most one task per remote url in a map shared by the command thread and two worker
 * threads. startDownload and stopDownload send commands to onStartCommand, which submits or
 * cancels a task. Each worker streams the response into the local file and posts progress whenever
 * the whole percent changes. The service stops itself once the map is empty, using the newest
 * start id it has seen.
 */
package ucux.app.v4.mgr.download

import android.app.Service
import android.content.Context
import android.content.Intent
import android.os.IBinder
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.io.InterruptedIOException
import java.net.HttpURLConnection
import java.net.URL
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import java.util.concurrent.Future
import org.simple.eventbus.EventBus
import ucux.app.v4.mgr.download.expose.DownErrorEvent
import ucux.app.v4.mgr.download.expose.DownProgressEvent
import ucux.app.v4.mgr.download.expose.TaskParams

/**
 * Downloads files over HTTP, one task per remote url, and reports on the event bus:
 * "tag_down_progress_event" (DownProgressEvent), "tag_down_complete_event" (the url) and
 * "tag_down_error_event" (DownErrorEvent, after deleting the partial file). A stopped task is
 * deleted without an error event.
 */
class DownloadService : Service() {

    /**
     * Keyed by remote url. An entry lives from submit until the task ends or is stopped; download
     * uses its presence to tell a failure (still present) from a stop (already removed).
     */
    private val tasks = ConcurrentHashMap<String, Future<*>>()
    private lateinit var pool: ExecutorService
    /**
     * Written in onStartCommand and read by the workers, hence volatile.
     */
    @Volatile private var lastStartId = 0

    override fun onCreate() {
        super.onCreate()
        // At most two downloads run at once; further tasks wait in the pool's queue.
        pool = Executors.newFixedThreadPool(2)
    }

    override fun onBind(intent: Intent?): IBinder? = null

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        lastStartId = startId
        if (intent?.action == ACTION_STOP) {
            // The entry is removed before cancel(true) interrupts the worker, which marks the task
            // as stopped, so its failure path deletes the file without posting an error.
            intent.getStringExtra(EXTRA_URL)?.let { tasks.remove(it)?.cancel(true) }
        } else {
            val params = intent?.getSerializableExtra(EXTRA_PARAMS) as? TaskParams
            // A second request for a url already in the map is dropped; tapping download twice
            // starts one task.
            if (params != null && !tasks.containsKey(params.remoteUrl)) {
                tasks[params.remoteUrl] = pool.submit { download(params) }
            }
        }
        // A stop of the last task, or an intent without params, leaves nothing to run, so the
        // service ends right away.
        if (tasks.isEmpty()) stopSelf(startId)
        return START_NOT_STICKY
    }

    override fun onDestroy() {
        // Interrupts running workers; each then takes its failure path.
        pool.shutdownNow()
        super.onDestroy()
    }

    private fun download(params: TaskParams) {
        val url = params.remoteUrl
        val file = File(params.localUrl)
        try {
            val conn = URL(url).openConnection() as HttpURLConnection
            conn.connectTimeout = 15000
            conn.readTimeout = 30000
            try {
                // Any status outside 200..299 fails the task, with the code in the message.
                if (conn.responseCode !in 200..299) throw IOException("下载失败：HTTP ${conn.responseCode}")
                // contentLength is -1 when the server sends no length, so total is not positive
                // and every percent is -1.
                val total = conn.contentLength.toLong()
                file.parentFile?.mkdirs()
                conn.inputStream.use { input ->
                    FileOutputStream(file).use { output ->
                        val buffer = ByteArray(8192)
                        var done = 0L
                        // -2 matches no real percent, so the first chunk always posts; with an
                        // unknown size that is the only progress event.
                        var lastPercent = -2
                        while (true) {
                            // Checked before every read so that a stop or onDestroy ends the loop;
                            // the exception sends the task to the failure path.
                            if (Thread.currentThread().isInterrupted) throw InterruptedIOException("下载已取消")
                            val n = input.read(buffer)
                            if (n < 0) break
                            output.write(buffer, 0, n)
                            done += n
                            // For example, 4096 of 8192 bytes gives 50. Integer division means
                            // events come only when the whole percent changes.
                            val percent = if (total > 0) (done * 100 / total).toInt() else -1
                            if (percent != lastPercent) {
                                lastPercent = percent
                                EventBus.getDefault().post(DownProgressEvent(url, percent), TAG_PROGRESS)
                            }
                        }
                    }
                }
            } finally {
                conn.disconnect()
            }
            // Removed before the completion is posted, so a stop arriving now finds nothing to
            // cancel.
            tasks.remove(url)
            EventBus.getDefault().post(url, TAG_COMPLETE)
        } catch (e: Exception) {
            // The partial file is deleted on every failure and every stop.
            file.delete()
            // A task removed from the map was stopped on purpose; only failures are reported.
            if (tasks.remove(url) != null) EventBus.getDefault().post(DownErrorEvent(url, e), TAG_ERROR)
        } finally {
            // Runs on every outcome; when the last task ends, the service stops itself.
            if (tasks.isEmpty()) stopSelf(lastStartId)
        }
    }

    companion object {
        const val TAG_PROGRESS = "tag_down_progress_event"
        const val TAG_COMPLETE = "tag_down_complete_event"
        const val TAG_ERROR = "tag_down_error_event"
        private const val ACTION_STOP = "ucux.app.download.STOP"
        private const val EXTRA_PARAMS = "params"
        private const val EXTRA_URL = "url"

        @JvmStatic
        fun startDownload(context: Context, params: TaskParams) {
            context.startService(Intent(context, DownloadService::class.java).putExtra(EXTRA_PARAMS, params))
        }

        @JvmStatic
        fun stopDownload(context: Context, url: String?) {
            // A null url makes the stop command do nothing.
            context.startService(Intent(context, DownloadService::class.java).setAction(ACTION_STOP).putExtra(EXTRA_URL, url))
        }
    }
}
