/*
 * Picks out which delivery requests belong to the sender and sorts them newest first. The screen
 * reads the language from the privacy settings and passes it, with the requests, to SenderApp
 * for display. It also maps speed options to translation keys.
 */
package com.example.ui.screens

import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import com.example.data.model.DeliveryRequest
import com.example.ui.screens.sender.SenderApp
import com.example.ui.viewmodel.DeliveryViewModel

/** Clé de traduction associée à une option de vitesse de livraison. */
fun speedKey(option: String): String = when (option) {
    "Express" -> "speed_express"
    "Same-Day" -> "speed_sameday"
    "LongDistance" -> "ld_title"
    else -> "speed_standard"
}

/**
 * Status values that count as a live order; matching is exact and case-sensitive.
 */
val LIVE_STATUSES = setOf("PENDING", "ASSIGNED", "IN_TRANSIT")

/**
 * Commandes de l'expéditeur : celles dont il n'est pas le livreur, ainsi que celles
 * dont le backendId figure dans senderBackendIds.
 * La liste est triée de la plus récente à la plus ancienne (par timestamp).
 */
internal fun senderOrders(
    requests: List<DeliveryRequest>,
    myCourierId: Long?,
    senderBackendIds: Set<Long>,
): List<DeliveryRequest> {
    // sortedByDescending is stable, so requests with equal timestamps keep their input order.
    return requests
        .filter { isSenderOrder(it, myCourierId, senderBackendIds) }
        .sortedByDescending { it.timestamp }
}

fun isSenderOrder(
    request: DeliveryRequest,
    myCourierId: Long?,
    senderBackendIds: Set<Long>,
): Boolean {
    // With no courier id, every request counts as a sender order.
    val myId = myCourierId ?: return true
    // Requests driven by another courier are always kept.
    if (request.driverId != myId) return true
    // For myCourierId 7, a request with driverId 7 and backendId 12 is kept only if 12 is in
    // senderBackendIds; a null backendId drops it.
    return request.backendId != null && request.backendId in senderBackendIds
}

/** Espace expéditeur : délègue l'affichage à SenderApp avec la langue des réglages de confidentialité. */
@Composable
fun SenderScreen(
    viewModel: DeliveryViewModel,
    requests: List<DeliveryRequest>,
    modifier: Modifier = Modifier,
    unread: Int = 0,
    onBell: () -> Unit = {},
) {
    // collectAsState makes the screen recompose when the settings change, so a new language
    // reaches SenderApp.
    val privacy by viewModel.privacySettings.collectAsState()
    SenderApp(viewModel, requests, privacy.language, unread, onBell, modifier)
}
