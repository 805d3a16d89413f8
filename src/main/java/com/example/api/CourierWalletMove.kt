package com.example.api

/** One movement of the courier's wallet in the cash register: when, what kind, amount and note. */
data class CourierWalletMove(val at: String, val kind: String, val amountDa: Double, val note: String)
