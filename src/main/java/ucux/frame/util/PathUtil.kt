package ucux.frame.util

import android.content.Context
import java.io.File

/** Where the app keeps its files on this device. */
object PathUtil {

    /** The audio folder, on external storage when it is there, made if missing. */
    @JvmStatic
    fun getAudioDir(context: Context): String {
        val dir = context.getExternalFilesDir("audio") ?: File(context.filesDir, "audio")
        dir.mkdirs()
        return dir.absolutePath
    }

    @JvmStatic
    fun getAudioPath(context: Context, fileName: String): String = File(getAudioDir(context), fileName).absolutePath
}
