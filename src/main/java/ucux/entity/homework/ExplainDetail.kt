package ucux.entity.homework

import java.io.Serializable

/** A homework point: its picture and the explains marked on it. */
class ExplainDetail : SerialParcelable() {
    var pointId: Long = 0
    var picinfos: PicInfo = PicInfo()
    var explains: MutableList<Explain> = mutableListOf()

    companion object {
        @JvmField
        val CREATOR = creator<ExplainDetail>()
    }
}

class PicInfo : Serializable {
    var imgurl: String = ""
}

/**
 * One explain on a point's picture. [type] 1 is text, 2 is voice ([content] is the text, or the
 * voice's url or local path); [coordinate] is "x,y", fractions of the picture's width and height;
 * [order] is its number on the picture. [exseqid] is its sequence id: the server numbers what it
 * stores, and a new one starts at its order.
 */
class Explain(var order: Int, var type: Int, var content: String, var coordinate: String) : SerialParcelable() {
    var exseqid: Int = order

    companion object {
        @JvmField
        val CREATOR = creator<Explain>()
    }
}

/** A homework; the screens take it whole and read none of its members yet. */
class Homework : Serializable
