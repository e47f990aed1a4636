package ucux.frame.api

import com.google.gson.reflect.TypeToken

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
}
