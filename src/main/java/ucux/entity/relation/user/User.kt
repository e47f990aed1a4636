package ucux.entity.relation.user

import java.io.Serializable

/** The signed-in user; [pic] is the head image's url. */
class User : Serializable {
    var uid: Long = 0
    var name: String = ""
    var tel: String = ""
    var pic: String = ""
}
