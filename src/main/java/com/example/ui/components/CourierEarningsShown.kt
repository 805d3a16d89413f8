/*
 * The earnings the courier account shows: today's net from the server's totals when they are
 * known, else from the local ledger less the known commissions, else the profile's figure; and
 * the profile's wallet.
 */
package com.example.ui.components

import com.example.api.CourierCommission
import com.example.api.CourierPeriodTotals
import com.example.data.repository.CourierEarningsLedger

data class CourierEarningsShown(val todayDa: Double, val walletDa: Double, val fromServer: Boolean)

fun courierEarningsShown(
    earningsToday: Double,
    walletBalance: Double,
    ledger: CourierEarningsLedger,
    commissions: Map<Long, CourierCommission>,
    serverToday: CourierPeriodTotals?,
): CourierEarningsShown {
    val local = if (ledger.jobs.isEmpty()) earningsToday
    else ledger.jobs.entries.sumOf { (id, price) -> commissions[id]?.netOf(price) ?: price }
    return serverToday?.let { CourierEarningsShown(it.net ?: it.earned, walletBalance, true) }
        ?: CourierEarningsShown(local, walletBalance, false)
}
