/*
 * Homework views receive feedback reasons, homework, explain details and success messages, and the
 * empty defaults let implementers override only what they need.
 */
package ucux.app.homework

import ucux.entity.homework.ExplainDetail
import ucux.entity.homework.Homework
import ucux.frame.api.HomeworkApi
import ucux.frame.mvp.MvpView

interface HomeworkMvpView : MvpView {
    fun renderFeedbackReasons(reasonList: List<HomeworkApi.Reason>?) {}
    fun renderHomework(homework: Homework) {}
    fun renderExplainDetail(detail: ExplainDetail?) {}
    fun showSuccess(message: String) {}
}
