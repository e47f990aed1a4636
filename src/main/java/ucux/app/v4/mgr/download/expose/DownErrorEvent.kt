package ucux.app.v4.mgr.download.expose

/** Posted with tag "tag_down_error_event" when the download of [url] failed; its partial file is gone by then. */
class DownErrorEvent(val url: String, val error: Throwable)
