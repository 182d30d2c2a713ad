/*
 * Runs posted tasks one at a time, in order, on a single background HandlerThread that starts when
 * the object is first used.
 */
package app.stats

import android.os.Handler
import android.os.HandlerThread
import android.os.Looper
import android.os.Message

object StatsWorker {
    val workerThread = HandlerThread("funmall-handler").apply {
        this.start()
    }

    var handler: Handler? = null
        private set

    init {
        workerThread.run {
            handler = StatsMessageHandler(looper)
        }
    }

    fun addTask(block : () ->Unit) {
        handler?.post(block)
    }

    class StatsMessageHandler(looper: Looper) : Handler(looper) {
        /**
         * Empty, so only posted Runnables do any work.
         */
        override fun handleMessage(msg: Message) {
        }
    }
}
