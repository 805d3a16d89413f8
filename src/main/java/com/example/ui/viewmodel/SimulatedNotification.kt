/*
 * Builds an alert, persists it through the repository, then emits it on _latestAlert, so storing
 * always happens before publishing.
 */
package com.example.ui.viewmodel

import com.example.data.model.NotificationAlert

/** Stores a simulated notification and publishes it as the latest alert. */
suspend fun DeliveryViewModel.triggerSimulatedNotification(
    title: String, message: String, type: String
) {
    val notif = NotificationAlert(type = type, title = title, message = message)
    repository.insertNotification(notif)
    _latestAlert.emit(notif)
}
