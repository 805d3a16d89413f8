/*
 * A name and phone number pair, compared by value as a data class. recentRecipients lists the
 * recipients of past requests.
 */
package com.example.ui.components

import com.example.data.model.DeliveryRequest

data class RecentRecipient(val name: String, val phone: String)

/** Recipients of [requests] with a phone, newest first, one per phone, at most five. */
fun recentRecipients(requests: List<DeliveryRequest>): List<RecentRecipient> =
    requests.sortedByDescending { it.timestamp }
        .filter { it.recipientPhone.isNotBlank() }
        .map { RecentRecipient(it.recipientName, it.recipientPhone) }
        .distinctBy { it.phone }.take(5)
