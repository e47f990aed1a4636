package ucux.app.v4.mgr.download.expose

/** Posted with tag "tag_down_progress_event" while [url] downloads; [percent] is -1 when the size is unknown. */
class DownProgressEvent(val url: String, val percent: Int)
