/*
 * Holds one point's ExplainDetail in its arguments and shows it through a child HwExplainFragment.
 * The child is placed in a FrameLayout that this fragment creates. updateExplainDetail swaps the
 * held detail and asks that child to refresh.
 */
package ucux.app.homework

import android.os.Bundle
import android.support.v4.app.Fragment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import ucux.app.R
import ucux.entity.homework.ExplainDetail

/** Holds a point's explain detail and shows it through a child HwExplainFragment. */
class HwCoachFragment : Fragment() {

    companion object {
        private const val ARG_EXPLAIN_DETAIL = "explain_detail"

        fun newInstance(detail: ExplainDetail): HwCoachFragment {
            val fragment = HwCoachFragment()
            fragment.arguments = Bundle().apply { putParcelable(ARG_EXPLAIN_DETAIL, detail) }
            return fragment
        }
    }

    var explainDetail: ExplainDetail? = null
        private set

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The detail is read from the arguments, which survive recreation, so a restored fragment
        // gets back the same detail it last held.
        explainDetail = arguments?.getParcelable(ARG_EXPLAIN_DETAIL)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val frame = FrameLayout(inflater.context)
        // The fixed id lets the child fragment manager find this container and restore the child
        // into it.
        frame.id = R.id.coachContent
        return frame
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // After a restore the child is already back in the container; adding another would stack a
        // second explain fragment.
        if (childFragmentManager.findFragmentById(R.id.coachContent) == null) {
            childFragmentManager.beginTransaction().add(R.id.coachContent, HwExplainFragment()).commit()
        }
    }

    /** Shows [detail] in place of the one held, e.g. after an ask added to it. */
    fun updateExplainDetail(detail: ExplainDetail) {
        explainDetail = detail
        // The arguments are updated too, so a later recreation restores the new detail, not the
        // one from newInstance.
        arguments?.putParcelable(ARG_EXPLAIN_DETAIL, detail)
        (childFragmentManager.findFragmentById(R.id.coachContent) as? HwExplainFragment)?.refreshExplainDetail()
    }
}
