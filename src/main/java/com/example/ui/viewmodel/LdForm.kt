/*
 * The sender's long-distance form: the wilaya and commune each end was located in (the "reach"
 * label of a located end included), the codes the sender sets for the pickup and the entry, and
 * the prices. An end counts as located once its wilaya code is known.
 */
package com.example.ui.viewmodel

import com.example.api.Commune

data class LdForm(
    val pickupWilaya: Int? = null,
    val pickupWilayaCode: Int? = null,
    val pickupCommune: Commune? = null,
    val pickupReach: String? = null,
    val pickupTransitMinutes: Int? = null,
    val pickupEnteredMinutes: Int? = null,
    val dropoffWilaya: Int? = null,
    val dropoffWilayaCode: Int? = null,
    val dropoffCommune: Commune? = null,
    val deliveryReach: String? = null,
    val deliveryTransitMinutes: Int? = null,
    val deliveryEnteredMinutes: Int? = null,
    val pickupPin: String = "",
    val entryPin: String = "",
    val price: Double? = null,
    val relayPrice: Double? = null,
)
