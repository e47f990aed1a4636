package ucux.frame.activity.base.impl

import android.os.Bundle
import android.support.v4.app.Fragment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import ucux.frame.mvp.BaseView

/** Fragment base: subclasses make the content view and bind it; request feedback goes to the host screen. */
abstract class UxFragment : Fragment() {
    @JvmField
    protected var mRootView: View? = null

    protected abstract fun onCreateContentView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View

    protected abstract fun initViews(view: View)

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        mRootView = onCreateContentView(inflater, container, savedInstanceState)
        initViews(mRootView!!)
        return mRootView
    }

    /** The host screen, which the skin is applied through. */
    fun getSkinDelegate(): Any? = activity

    fun getBaseView(): BaseView = activity as BaseView
}
