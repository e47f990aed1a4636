/*
 * Skin colours for the user's top area and the Mine screen; both methods use colorPrimary.
 */
package ucux.frame.manager

import android.content.Context
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.support.v4.content.ContextCompat
import android.view.View
import ucux.app.R

/** The skin's colours for the user's top area. */
object SkinRes {
    @JvmStatic
    fun applyUserTopBgSkinAttr(skinDelegate: Any?, view: View, isBackground: Boolean) {
        // Only a background is coloured; with isBackground false the view is left as it is.
        if (isBackground) view.setBackgroundColor(ContextCompat.getColor(view.context, R.color.colorPrimary))
    }

    /**
     * ctx must not be null, or the !! throws.
     */
    @JvmStatic
    fun buildMineBgDrawable(ctx: Context?): Drawable = ColorDrawable(ContextCompat.getColor(ctx!!, R.color.colorPrimary))
}
