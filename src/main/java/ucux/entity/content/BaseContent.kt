package ucux.entity.content

import java.io.Serializable

/** Content that can be shared. */
open class BaseContent : Serializable {
    var title: String = ""
    var thumbImg: String? = null
}

/** A web page: its [url] and a short [desc]. */
class WebPageContent : BaseContent() {
    var url: String = ""
    var desc: String = ""
}

/** A card (contact, group, ...) whose [url] the QR code carries. */
class VCardContent(var url: String = "", title: String = "", thumbImg: String? = null) : BaseContent() {
    init {
        this.title = title
        this.thumbImg = thumbImg
    }
}
