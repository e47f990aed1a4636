/*
 * Describes one download and can be serialized; only Builder can create it, so every task has a
 * remote url and a local path. It travels to DownloadService inside an intent extra.
 */
package ucux.app.v4.mgr.download.expose

import java.io.Serializable

/** One download: what to fetch, where to write it, and how the task is shown. */
class TaskParams private constructor(val remoteUrl: String, val localUrl: String, val fileDisplayName: String?,
                                     val showNotify: Boolean, val type: Int) : Serializable {

    /**
     * Defaults are a shown notification, type 0 and no display name.
     */
    class Builder {
        private var remoteUrl: String? = null
        private var localUrl: String? = null
        private var fileDisplayName: String? = null
        private var showNotify = true
        private var type = 0

        fun remoteUrl(remoteUrl: String?) = apply { this.remoteUrl = remoteUrl }
        fun localUrl(localUrl: String?) = apply { this.localUrl = localUrl }
        fun fileDisplayName(name: String?) = apply { this.fileDisplayName = name }
        fun showNotify(showNotify: Boolean) = apply { this.showNotify = showNotify }
        fun type(type: Int) = apply { this.type = type }

        fun build(): TaskParams {
            // A null or empty url fails here with IllegalArgumentException, before any intent is
            // sent.
            require(!remoteUrl.isNullOrEmpty()) { "remoteUrl is required" }
            require(!localUrl.isNullOrEmpty()) { "localUrl is required" }
            return TaskParams(remoteUrl!!, localUrl!!, fileDisplayName, showNotify, type)
        }
    }
}
