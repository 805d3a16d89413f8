package com.example.api

/**
 * Hub row shown in the admin hub management screens. Optional fields are null
 * when the server does not report them.
 */
data class AdminHubItem(
    val restoId: String,
    val name: String,
    val version: String?,
    val alive: Boolean,
    val statusFresh: Boolean,
    val foodLabel: String?,
    val itemsCount: Int?,
    val adminState: String?,
    val alertsCount: Int,
)
