package ucux.entity.base

import java.io.Serializable

/** The newest and the lowest still-supported app version, each with the words shown for it. */
class UpdateVer : Serializable {
    var curAppVer: String = ""
    var minAppVer: String = ""
    var curVerWords: String = ""
    var minVerWords: String = ""
}
