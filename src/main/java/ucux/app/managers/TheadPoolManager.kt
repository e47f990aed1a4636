package ucux.app.managers

import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

/** Runs the app's background work on a small shared pool. */
class TheadPoolManager private constructor() {
    private val pool: ExecutorService = Executors.newFixedThreadPool(2)

    fun start(task: Runnable) {
        pool.execute(task)
    }

    companion object {
        private val instance = TheadPoolManager()

        @JvmStatic
        fun getInstance() = instance
    }
}
