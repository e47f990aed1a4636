/*
 * Reads a ScanEntity extra and shows its item at firstPosition in a full-screen, fit-centre
 * ImageView that closes on a tap. When nothing can be shown, the screen finishes at once.
 */
package ucux.app.homework

import android.app.Activity
import android.os.Bundle
import android.widget.ImageView
import ucux.frame.bean.ScanEntity
import ucux.frame.manager.imageloader.ImageLoader

/** Plain image viewer: shows the ScanEntity's image at its first position full screen; a tap closes it. */
class ImageScanActivity : Activity() {

    companion object {
        const val EXTRA_SCAN_ENTITY = "scan_entity"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val entity = intent.getSerializableExtra(EXTRA_SCAN_ENTITY) as? ScanEntity
        // A missing entity, a missing list or a firstPosition outside the list gives null; for
        // example, position 2 of a one-item list does.
        val item = entity?.items?.getOrNull(entity.firstPosition)
        if (item == null) {
            finish()
            return
        }
        val image = ImageView(this)
        image.scaleType = ImageView.ScaleType.FIT_CENTER
        image.setOnClickListener { finish() }
        setContentView(image)
        // The full url is used when present, else the thumbnail url, with the item's placeholder
        // meanwhile.
        ImageLoader.load(item.url ?: item.thumbUrl, image, item.placeholderRes)
    }
}
