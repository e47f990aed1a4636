package ucux.frame.api

import android.util.Base64
import com.google.gson.reflect.TypeToken
import java.io.File

import rx.Observable

import ucux.entity.homework.Explain
import ucux.entity.homework.ExplainDetail

/** Homework calls. */
object HomeworkApi {
    /** A feedback reason: type 1 stands alone, 0 is one of the list, 2 one the user typed. Lists show [content]. */
    data class Reason(val content: String, val type: Int) {
        override fun toString() = content
    }

    @JvmStatic
    fun getFeedbackReasons(): Observable<List<Reason>> =
            ApiClient.post("api/homework/reasons", object : TypeToken<List<Reason>>() {}.type)

    /** A point's picture and its explains. */
    @JvmStatic
    fun getExplainDetail(pointId: Long): Observable<ExplainDetail> =
            ApiClient.post("api/homework/explain", ExplainDetail::class.java, "pointId" to pointId)

    /** Adds the asks to the point; the answer is the point's detail with them. */
    @JvmStatic
    fun appendHomeworkAsk(pointId: Long, explains: List<Explain>): Observable<ExplainDetail> =
            ApiClient.post("api/homework/ask", ExplainDetail::class.java, "pointId" to pointId, "explains" to explains)

    /** Feedback on a point's explain; the answer is the reasons the server took. */
    @JvmStatic
    fun sendFeedback(pointId: Long, reasons: List<Reason>): Observable<List<Reason>> =
            ApiClient.post("api/homework/feedback", object : TypeToken<List<Reason>>() {}.type, "pointId" to pointId, "reasons" to reasons)

    /** Uploads a local file (sent as Base64); the answer is the url the server serves it at. */
    @JvmStatic
    fun uploadFile(path: String): Observable<String> = Observable.defer {
        val file = File(path)
        ApiClient.post<String>("api/file/upload", String::class.java, "name" to file.name,
                "data" to Base64.encodeToString(file.readBytes(), Base64.NO_WRAP))
    }
}
