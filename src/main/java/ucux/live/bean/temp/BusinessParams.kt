package ucux.live.bean.temp

import java.io.Serializable

/**
 * A message scheduled during playback: Msg is shown (or opened, when it is a link) once Time
 * milliseconds have passed since the media started.
 */
class BusinessParams(var Msg: String = "", var Time: Long = 0) : Serializable
