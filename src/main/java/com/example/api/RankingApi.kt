/*
 * The courier's place on the leaderboard, as data.model.MyRank (the ranking record of the tree).
 */
package com.example.api

import com.example.data.model.MyRank
import java.net.URLEncoder
import org.json.JSONObject

object RankingApi {
    /** The courier's ranking; null when there is no usable answer. */
    suspend fun fetch(phone: String): MyRank? =
        ApiCalls.result("GET", "/api/courier/ranking?phone=${URLEncoder.encode(phone, "UTF-8")}") { raw ->
            val o = JSONObject(raw)
            fun int(k: String) = if (o.isNull(k)) null else o.optInt(k)
            MyRank(
                rank = int("rank"),
                score = o.optInt("score", 0),
                delivered = o.optInt("delivered", 0),
                onTime = o.optInt("on_time", 0),
                measured = o.optInt("measured", 0),
                onTimePct = int("on_time_pct"),
                cancels = o.optInt("cancels", 0),
                eligible = o.optBoolean("eligible", false),
                missing = o.optInt("missing", 0),
                place = int("place"),
                prize = o.optDouble("prize", 0.0),
            )
        }.getOrNull()
}
