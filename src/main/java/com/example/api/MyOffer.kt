package com.example.api

/** The courier's own price offer on a negotiable job. */
data class MyOffer(val amount: Double, val status: String = "PENDING")

/** A courier's price offer as the sender sees it among the offers on the job. */
data class SenderOffer(val id: Long, val courierName: String, val amount: Double)
