/*
 * Dialog that collects feedback reasons from the user. The presenter is attached in onCreate and
 * detached in onDestroy. onViewCreated asks it for the reasons, which come back through
 * renderFeedbackReasons, while showLoading and hideLoading swap the content and a progress bar.
 * The first reason of type 1 becomes a standalone checkbox that excludes everything else. Other
 * reasons go into a multi-select list, and free text can be added. On submit, the chosen list goes
 * to the listener from setConfirmClickListener and the dialog closes.
 */
package ucux.app.homework

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.support.v4.app.DialogFragment
import android.support.v7.widget.LinearLayoutManager
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast

import kotlinx.android.synthetic.main.fragment_homework_dialog_feedback.*

import ucux.app.R
import ucux.app.adapters.base.BaseRecyclerAdapter
import ucux.frame.api.HomeworkApi
import ucux.lib.util.ViewUtil

class HwFeedbackDialog : DialogFragment(), HomeworkMvpView {

    private val presenter: HomeworkPresenter by lazy { HomeworkPresenter() }
    /**
     * Lazy because the adapter needs a non-null context, which exists only once the fragment is
     * attached.
     */
    private val chooseAdapter: ChooseAdapter<HomeworkApi.Reason> by lazy { ChooseAdapter<HomeworkApi.Reason>(context!!) }
    private var confirmListener: ((DialogFragment, List<HomeworkApi.Reason>) -> Unit)? = null

    override fun context(): Context = context!!

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        presenter.attachView(this)
    }

    override fun onDestroy() {
        super.onDestroy()
        presenter.detachView()
    }

    override fun showLoading(message: String?) {
        layoutContent.visibility = View.INVISIBLE
        progressBar.visibility = View.VISIBLE
    }

    override fun hideLoading() {
        layoutContent.visibility = View.VISIBLE
        progressBar.visibility = View.INVISIBLE
    }

    /**
     * Any load error shows a toast and closes the dialog, so there is no retry from here.
     */
    override fun showError(message: String?) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show()
        dismiss()
    }

    override fun onCreateView(inflater: LayoutInflater?, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // A transparent window background lets the layout's own shape and background show instead
        // of the default dialog frame.
        dialog.window.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        return inflater!!.inflate(R.layout.fragment_homework_dialog_feedback, container, false)
    }

    override fun onViewCreated(view: View?, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        recycler.layoutManager = LinearLayoutManager(context)
        recycler.adapter = chooseAdapter
        ViewUtil.fixNestedScroll(recycler)
        chooseAdapter.enableMultiSelect()
        presenter.getFeedbackReasons()
        cancel.setOnClickListener {
            dismiss()
        }
        submit.setOnClickListener {
            // With the standalone reason checked, only that reason is sent. List selections and
            // typed text are ignored.
            if (cbFistItem.isChecked) {
                confirmListener?.invoke(this, arrayListOf(cbFistItem.tag as HomeworkApi.Reason))
                dismiss()
            } else {
                val list = chooseAdapter.getSelectItems()
                val customContent = edtContent.text.toString().trim()
                if (customContent.isNotEmpty()) {
                    // Typed text is sent as an extra reason of type 2, after the selected list
                    // items.
                    val customReason = HomeworkApi.Reason(customContent, 2)
                    list.add(customReason)
                }
                // If nothing is selected and nothing is typed, a toast is shown and the dialog
                // stays open.
                if (list.isEmpty()) {
                    Toast.makeText(context, "请选择反馈理由", Toast.LENGTH_SHORT).show()
                } else {
                    confirmListener?.invoke(this, list)
                    dismiss()
                }
            }
        }
    }

    /**
     * A null list leaves the dialog as it is, with no listeners wired.
     */
    override fun renderFeedbackReasons(reasonList: List<HomeworkApi.Reason>?) {
        if (reasonList != null) {
            // Only the first type-1 reason is used. The checkbox listener below is set even when
            // no such reason exists.
            val firstReason = reasonList.firstOrNull { it.type == 1 }
            if (firstReason != null) {
                cbFistItem.visibility = View.VISIBLE
                cbFistItem.tag = firstReason
                cbFistItem.text = firstReason.toString()
            }
            // Checking the box clears list selections and disables and empties the text field.
            // Unchecking re-enables the field but restores nothing.
            cbFistItem.setOnCheckedChangeListener { buttonView, isChecked ->
                if (isChecked) {
                    chooseAdapter.clearAllSelected()
                    edtContent.isEnabled = false
                    edtContent.setText("")
                } else {
                    edtContent.isEnabled = true
                }
            }
            // Any list tap unchecks the standalone box, which keeps the two choices mutually
            // exclusive.
            chooseAdapter.setOnItemClickListener(object : BaseRecyclerAdapter.OnItemClickListener {
                override fun onItemClick(itemView: View?, position: Int, itemViewType: Int) {
                    cbFistItem.isChecked = false
                }
            })
            // Type-1 reasons are left out of the list so they appear only as the checkbox.
            chooseAdapter.refreshList(reasonList.filter { it.type != 1 })
        }
    }

    override fun onStart() {
        super.onStart()
        val window = dialog.window!!
        val windowParams = window.attributes
        // A dim of 0 keeps the screen behind the dialog from darkening.
        windowParams.dimAmount = 0.0f
        window.attributes = windowParams
    }

    /**
     * Returns the dialog itself so a caller can chain it. Passing null removes the listener, and
     * submit then just dismisses.
     */
    fun setConfirmClickListener(confirmListener: ((DialogFragment, List<HomeworkApi.Reason>) -> Unit)?): DialogFragment {
        this.confirmListener = confirmListener
        return this
    }
}
