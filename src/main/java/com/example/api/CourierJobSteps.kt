/*
 * The courier's steps on a job already taken: picking the parcel up (the job goes IN_TRANSIT) and
 * giving the job back before pickup (it returns to the feed and counts a strike).
 */
package com.example.api

import org.json.JSONObject

/** Marks the parcel picked up by the courier with this phone. */
suspend fun CourierJobsApi.pickup(id: Long, phone: String?): Result<Unit> =
    ApiCalls.result("POST", "/api/courier/jobs/$id/pickup", JSONObject().put("phone", phone.orEmpty())) {}

/** Gives the job back; [reason] is sent when given. */
suspend fun CourierJobsApi.release(id: Long, phone: String?, reason: String?): Result<Unit> =
    ApiCalls.result("POST", "/api/courier/jobs/$id/release", JSONObject().put("phone", phone.orEmpty()).put("reason", reason)) {}
