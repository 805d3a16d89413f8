/*
 * Keeps, on the device, what a courier saw of a job when taking it (price, commission, route), so
 * the figures stay known after the job has left the feed. Stored in SharedPreferences by job id.
 */
package com.example.ui.screens.courier

import android.content.Context
import com.example.api.NetworkJob
import org.json.JSONObject

class CourierJobMeta(context: Context) {
    private val prefs = context.getSharedPreferences("delivro_courier_jobs", Context.MODE_PRIVATE)

    /** Records the job as taken now. */
    fun remember(job: NetworkJob) {
        val o = JSONObject()
            .put("price", job.price)
            .put("pickup", job.pickup)
            .put("dropoff", job.dropoff)
            .put("taken_at", System.currentTimeMillis())
        job.commission?.let { o.put("commission", it.amount).put("net", it.netOf(job.price)) }
        prefs.edit().putString(job.id.toString(), o.toString()).apply()
    }
}
