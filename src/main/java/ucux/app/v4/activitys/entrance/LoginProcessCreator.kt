package ucux.app.v4.activitys.entrance

/** The login's steps after the token arrives: processLogin emits one value for each. */
object LoginProcessCreator {
    const val TOTAL_TASK_COUNT = 1
}
