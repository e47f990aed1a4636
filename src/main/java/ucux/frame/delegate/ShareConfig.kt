package ucux.frame.delegate

import ucux.entity.content.BaseContent

/** What is shared, where to, and the link that goes with it. */
class ShareConfig(val type: ShareType, val content: BaseContent, val url: String) {
    enum class ShareType { All, OutUX }
}
