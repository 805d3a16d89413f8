/*
 * Confirms a courier's delivery with the backend and turns the delivery's timing report into a
 * DELIVERED notification. The pending completion is recorded before the call. It is removed by the
 * key "bId|phone" once the server accepts or refuses. Only a failure that serverDidNotAnswer
 * recognises leaves it pending. Any failure, a missing report or missing minute values end the
 * function before an alert is made.
 */
package com.example.ui.viewmodel

import com.example.api.CourierJobsApi
import com.example.api.DeliveryReportApi
import com.example.api.StepCommissions
import com.example.data.model.DeliveryRequest
import com.example.data.model.NotificationAlert
import com.example.ui.components.Translations

/**
 * Marks the delivery completed on the backend, then fetches its timing and posts a DELIVERED
 * notification. A refused completion is forgotten and reported; when the server did not answer,
 * the completion stays remembered as unconfirmed.
 */
suspend fun DeliveryViewModel.completeDeliveryAndNotify(bId: Long, request: DeliveryRequest, requestId: Long) {
        // Remembered until the server confirms the completion.
        rememberUnconfirmedCompletion(bId, request.driverPhone)
        val completed = CourierJobsApi.complete(bId, request.driverPhone)
        // This message is null on success; on failure, serverDidNotAnswer uses it to tell a
        // refusal from no answer.
        val completeErr = completed.exceptionOrNull()?.message
        if (completed.isSuccess) {
            forgetUnconfirmedCompletion("$bId|${request.driverPhone.orEmpty()}")
            // Cache the step commission of this delivery.
            keepCommission(bId, StepCommissions.take(bId))
        }
        if (completed.isFailure) {
            // Unless the server simply did not answer, forget the pending
            // completion and report the refusal.
            if (!serverDidNotAnswer(completeErr)) {
                forgetUnconfirmedCompletion("$bId|${request.driverPhone.orEmpty()}")
                completionRefused(request, completeErr)
            }
            return
        }
        // Fetch the timing of this delivery and keep it.
        val status = DeliveryReportApi.status(bId) ?: return
        keepTiming(requestId, status)
        // After this check both minute values are non-null, so the subtraction below is allowed.
        if (status.deliveryMinutes == null || status.etaMinutes == null) return
        val lang = language()
        // A positive value means late: 50 minutes against an ETA of 40 gives 10 and adds a late-by
        // sentence, while 35 against 40 gives -5 and adds nothing.
        val late = status.deliveryMinutes - status.etaMinutes
        // The title follows the server's timing field, not the sign of late.
        val onTime = if (status.timing == "late") "⏱ ${Translations.get("timing_late_title", lang)}"
                     else "✅ ${Translations.get("timing_on_time_title", lang)}"
        val body = String.format(Translations.get("timing_body", lang), status.deliveryMinutes, status.etaMinutes) +
            if (late > 0) " " + String.format(Translations.get("timing_late_by", lang), late) else ""
        val alert = NotificationAlert(
            title = onTime,
            message = body,
            type = "DELIVERED",
        )
    repository.insertNotification(alert)
        _latestAlert.emit(alert)
}
