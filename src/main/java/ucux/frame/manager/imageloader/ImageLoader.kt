package ucux.frame.manager.imageloader

import android.content.Context
import android.graphics.BitmapFactory
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.os.Handler
import android.os.Looper
import android.widget.ImageView
import ucux.app.R
import java.net.URL
import java.util.concurrent.Executors

/** Loads images over HTTP off the main thread and hands them to views or listeners on it. */
object ImageLoader {
    interface DrawableListener {
        fun onDrawableLoaded(drawable: Drawable?)
    }

    private val pool = Executors.newFixedThreadPool(2)
    private val main = Handler(Looper.getMainLooper())

    @JvmStatic
    fun load(context: Context?, url: String?, listener: DrawableListener) {
        val res = (context ?: return).resources
        pool.execute {
            val bitmap = try {
                URL(url).openStream().use { BitmapFactory.decodeStream(it) }
            } catch (e: Exception) {
                e.printStackTrace()
                null
            }
            main.post { listener.onDrawableLoaded(bitmap?.let { BitmapDrawable(res, it) }) }
        }
    }

    /** Shows [defRes] until the image at [url] arrives; a view reused for another url ignores the old one. */
    @JvmStatic
    fun load(url: String?, view: ImageView, defRes: Int) {
        view.setImageResource(defRes)
        view.setTag(R.id.tag_url, url)
        if (url.isNullOrEmpty()) return
        load(view.context, url, object : DrawableListener {
            override fun onDrawableLoaded(drawable: Drawable?) {
                if (drawable != null && url == view.getTag(R.id.tag_url)) view.setImageDrawable(drawable)
            }
        })
    }

    @JvmStatic
    fun loadProfile(url: String?, view: ImageView) = load(url, view, R.drawable.skin_ph_avatar)

    @JvmStatic
    fun cancel(view: ImageView) {
        view.setTag(R.id.tag_url, null)
    }
}
