/*
 * Has two modes, chosen by whether the intent carries an ask detail. In explain mode the presenter
 * loads the point's detail, and renderExplainDetail shows it in an HwCoachFragment. Ask starts
 * this same activity for a result with the coach's detail. Feedback sends the reasons picked in a
 * dialog. In ask mode an HwAskFragment fills the container and Send asks it to send. When the ask
 * screen returns RESULT_OK with a detail, onActivityResult hands that detail to the coach
 * fragment. The presenter reports loading, success and errors back through the HomeworkMvpView
 * methods at the end of the class.
 */
package ucux.app.homework

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.view.View
import android.widget.Toast
import ucux.app.R
import ucux.entity.homework.ExplainDetail
import ucux.frame.util.AppUtil
import ucux.frame.util.DialogUtil

/**
 * Shows a homework point's explain (feedback and ask buttons on top) or, started for a result
 * with a detail, the ask screen for that point with a send button.
 */
class HomeworkActivity : AppCompatActivity(), HomeworkMvpView {

    companion object {
        const val EXTRA_POINT_ID = "pointId"
        private const val EXTRA_ASK_DETAIL = "ask_detail"
        private const val REQUEST_ASK = 1
        /**
         * Both fragments are shown under this one tag, so each lookup casts with as? and gets null
         * while the other kind is shown.
         */
        private const val TAG_FRAGMENT = "homework"

        @JvmStatic
        fun runExplain(context: Context, pointId: Long) {
            context.startActivity(Intent(context, HomeworkActivity::class.java).putExtra(EXTRA_POINT_ID, pointId))
        }
    }

    private val presenter = HomeworkPresenter()
    private var loadingDialog: Dialog? = null
    private var pointId = 0L

    override fun context(): Context = this

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_homework)
        // The view is attached before getExplainDetail runs below, because the presenter shows its
        // loading message through the view.
        presenter.attachView(this)
        pointId = intent.getLongExtra(EXTRA_POINT_ID, 0L)
        val askDetail = intent.getParcelableExtra<ExplainDetail>(EXTRA_ASK_DETAIL)
        if (askDetail != null) {
            findViewById<View>(R.id.btnAsk).visibility = View.GONE
            findViewById<View>(R.id.btnFeedback).visibility = View.GONE
            findViewById<View>(R.id.btnSend).setOnClickListener {
                (supportFragmentManager.findFragmentByTag(TAG_FRAGMENT) as? HwAskFragment)?.sendTextOrVoiceAsk()
            }
            // On recreation the fragment manager restores the ask fragment itself; replacing it
            // again would drop the restored one.
            if (savedInstanceState == null) showFragment(HwAskFragment.newInstance(pointId, askDetail))
        } else {
            findViewById<View>(R.id.btnSend).visibility = View.GONE
            findViewById<View>(R.id.btnAsk).setOnClickListener {
                // Ask does nothing until the coach fragment is shown and holds a detail, so a tap
                // before loading finishes is ignored.
                coach()?.explainDetail?.let {
                    startActivityForResult(Intent(this, HomeworkActivity::class.java)
                            .putExtra(EXTRA_POINT_ID, pointId).putExtra(EXTRA_ASK_DETAIL, it), REQUEST_ASK)
                }
            }
            findViewById<View>(R.id.btnFeedback).setOnClickListener {
                HwFeedbackDialog().setConfirmClickListener { _, reasons ->
                    presenter.sendFeedback(pointId, reasons)
                }.show(supportFragmentManager, "feedback")
            }
            // After recreation no reload is made; the restored coach fragment takes its detail
            // back from its arguments.
            if (savedInstanceState == null) presenter.getExplainDetail(pointId)
        }
    }

    override fun onDestroy() {
        presenter.detachView()
        DialogUtil.hideDialog(loadingDialog)
        // The voice player is released only when the screen is leaving for good, not on a
        // configuration change.
        if (isFinishing) VoicePlayHelper.releaseVoicePlayer()
        super.onDestroy()
    }

    private fun coach() = supportFragmentManager.findFragmentByTag(TAG_FRAGMENT) as? HwCoachFragment

    private fun showFragment(fragment: android.support.v4.app.Fragment) {
        supportFragmentManager.beginTransaction().replace(R.id.container, fragment, TAG_FRAGMENT).commit()
    }

    override fun renderExplainDetail(detail: ExplainDetail?) {
        // A null detail leaves the container as it is.
        if (detail != null) showFragment(HwCoachFragment.newInstance(detail))
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        val detail = data?.getParcelableExtra<ExplainDetail>(HwAskFragment.ARG_EXPLAIN_DETAIL)
        // A cancelled ask, or a result without a detail, leaves the coach's detail unchanged.
        if (requestCode == REQUEST_ASK && resultCode == Activity.RESULT_OK && detail != null) {
            coach()?.updateExplainDetail(detail)
        }
    }

    override fun showLoading(message: String?) {
        // Any dialog still open is hidden first, so a second request does not leave an orphaned
        // loading dialog.
        DialogUtil.hideDialog(loadingDialog)
        loadingDialog = AppUtil.showLoading(this, message)
    }

    override fun hideLoading() {
        DialogUtil.hideDialog(loadingDialog)
    }

    override fun showSuccess(message: String) {
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show()
    }

    override fun showError(message: String?) {
        AppUtil.showExceptionMsg(this, message)
    }
}
