package app.stats

import android.content.Context
import com.dorrovik.plinko.winner.game.GameApplication
import com.dorrovik.plinko.winner.game.R
import app.statsdk.core.upload.StatsUploader

object StatsReporter {

    /**
     * Captured when this object is first used.
     */
    var appContext = GameApplication.getAppContext()

    /**
     * Builds a "||"-separated record with a trailing separator. The fields are function id,
     * object, opcode, the fixed "1", entrance, tabSort, three empty fields, then remark. The
     * function id resource must parse as an Int or toInt throws.
     */
    fun reportStatistic(context: Context, statisticObject: String, opcode: String, entrance: String, tabSort: String, remark: String) {
        val baseStr = StringBuffer()
        baseStr.append(context.getString(R.string.fungame_103function_id)).append("||")
            .append(statisticObject).append("||")
            .append(opcode).append("||")
            .append("1").append("||")
            .append(entrance).append("||")
            .append(tabSort).append("||")
            .append("").append("||")
            .append("").append("||")
            .append("").append("||")
            .append(remark).append("||")
        StatsUploader.getInstance(context)
            .uploadStatistic(
                103,
                context.getString(R.string.fungame_103function_id).toInt(),
                null,
                baseStr.toString(),
                null
            )
    }

    fun report(
        opcode: String = "",
        statisticObject: String = "",
        entrance: String? = "",
        tabSort: String = "",
        remark: String = ""
    ) {
        val context = appContext
        // The upload runs on the stats worker thread, so report() returns at once.
        StatsWorker.addTask {
            reportStatistic(
                context = context,
                statisticObject = statisticObject,
                opcode = opcode,
                entrance = entrance ?: "",
                tabSort = tabSort,
                remark = remark
            )
        }
    }

}
