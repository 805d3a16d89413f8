package com.example.api

/** Outcome of looking a delivery up on the backend. */
sealed class DeliveryLookup {
    /** The server knows the delivery. */
    data class Found(val status: BackendDeliveryStatus) : DeliveryLookup()

    /** The server says the delivery is deleted or does not exist. */
    object Gone : DeliveryLookup()

    /** No usable answer. */
    object NoAnswer : DeliveryLookup()
}
