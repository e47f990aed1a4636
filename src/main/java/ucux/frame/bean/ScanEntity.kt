package ucux.frame.bean

import java.io.Serializable

/** What the image viewer shows: its images, the one to open at, and whether images may be deleted. */
class ScanEntity : Serializable {
    var firstPosition = 0
    var canDel = false
    var items: ArrayList<ScanItem> = arrayListOf()
}
