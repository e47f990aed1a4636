/*
 * Shows one explanation picture taken from the parent HwCoachFragment's explainDetail and overlays
 * its marks. initViews binds the image, the aspect-ratio layout and the mark container, then calls
 * refreshExplainDetail, which can also be called again later to reload. When the image loads, its
 * size sets the layout ratio and the marks are placed. Tapping the marks opens the picture in the
 * image viewer. If the fragment is not hosted by an HwCoachFragment, nothing is loaded and taps do
 * nothing.
 */
package ucux.app.homework

import android.graphics.drawable.Drawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import ms.widget.CacheViewFragment

import self.lucio.component.ui.widgets.CenterLayout

import ucux.app.R
import ucux.app.utils.PBIntentUtl
import ucux.entity.homework.ExplainDetail
import ucux.frame.bean.ScanEntity
import ucux.frame.bean.ScanItem
import ucux.frame.manager.imageloader.ImageLoader

class HwExplainFragment : CacheViewFragment() {

    lateinit var image: ImageView
    lateinit var centerLayout: CenterLayout
    lateinit var markViewContainer: MarkViewContainer

    override fun onCreateContentView(inflater: LayoutInflater?, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater!!.inflate(R.layout.fragment_homework_page, container, false)
    }

    override fun initViews(view: View) {
        image = view.findViewById(easy.R.id.image)
        centerLayout = view.findViewById(R.id.centerLayout)
        markViewContainer = view.findViewById(R.id.markViewContainer)
        refreshExplainDetail()
    }

    /**
     * Returns null whenever the parent is missing or of another type, so every caller silently
     * skips its work.
     */
    private fun getExplainDetail(): ExplainDetail? {
        val parentFragment = parentFragment
        return if (parentFragment is HwCoachFragment) {
            parentFragment.explainDetail
        } else {
            null
        }
    }

    fun refreshExplainDetail() {
        val explainDetail = getExplainDetail()
        if (explainDetail != null) {
            // The click and long-click listeners below are attached at once, while the marks are
            // only set inside this callback after the image arrives.
            ImageLoader.load(context, explainDetail.picinfos.imgurl, object : ImageLoader.DrawableListener {
                override fun onDrawableLoaded(drawable: Drawable?) {
                    image.setImageDrawable(drawable)
                    // A null drawable falls back to 1×1, giving ratio 1.0. An 800×400 image gives
                    // 800/400 = 2.0.
                    val imgWidth = drawable?.intrinsicWidth ?: 1
                    val imgHeight = drawable?.intrinsicHeight ?: 1
                    centerLayout.setAspectRatio(imgWidth.toFloat() / imgHeight.toFloat())
                    markViewContainer.setMarks(Mark.convertToMarkList(explainDetail))
                }
            })
            markViewContainer.setOnClickListener {
                scanImages()
            }
            // Consume long clicks on the marks
            markViewContainer.setOnLongClickListener { true }
        }
    }

    /**
     * Builds a single-item, non-deletable viewer list starting at position 0. The same image URL
     * fills both URL fields of the item, with a placeholder drawable.
     */
    private fun scanImages() {
        val explainDetail = getExplainDetail()
        if (explainDetail != null) {
            val scanEntity = ScanEntity()
            scanEntity.firstPosition = 0
            scanEntity.canDel = false
            scanEntity.items = arrayListOf(ScanItem(R.drawable.ph_square_img, explainDetail.picinfos.imgurl, explainDetail.picinfos.imgurl, 0))
            PBIntentUtl.runImageScan(context, scanEntity)
        }
    }

    fun hideAllMark() {
        markViewContainer.hideAllMark()
    }

    fun showAllMark() {
        markViewContainer.showAllMark()
    }
}
