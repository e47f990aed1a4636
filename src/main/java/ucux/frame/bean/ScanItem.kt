package ucux.frame.bean

import java.io.Serializable

/** One image of the viewer: a placeholder resource, its thumbnail and full-size urls, and its kind. */
class ScanItem(val placeholderRes: Int, val thumbUrl: String?, val url: String?, val type: Int) : Serializable
