/*
 * Asks the server to analyse and repair hubs with an empty authorized POST, then turns the JSON
 * reply into a one-line summary string. The call runs on the IO dispatcher. Any thrown exception,
 * including a body that is not valid JSON, is reported as "Cannot reach server".
 */
package com.example.api

import kotlin.Result
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONObject

suspend fun AdminApi.analyzeRepairHubs(token: String): Result<String> = withContext(Dispatchers.IO) {
        try {
            val url = "${base()}/api/admin/hubs/analyze-repair"
            val request = Request.Builder()
                .url(url)
                .header("Authorization", "Bearer $token")
                .post("".toRequestBody(null))
                .build()
            client.newCall(request).execute().use { response ->
                if (!response.isSuccessful) return@withContext Result.failure(Exception("Failed (${response.code})"))
                val bodyString = response.body?.string() ?: ""
                val json = JSONObject(bodyString)
                val checked = json.optInt("checked", 0)
                val repairsArray = json.optJSONArray("repairs")
                // Only the size of "repairs" is used, and a missing array counts as zero; checked
                // 4 with three entries yields 4 and 3.
                val repairsCount = repairsArray?.length() ?: 0
                Result.success("Analyse terminée : $checked hub(s) vérifié(s), $repairsCount réparation(s).")
            }
        } catch (e: Exception) {
            Result.failure(Exception("Cannot reach server"))
        }
    }
