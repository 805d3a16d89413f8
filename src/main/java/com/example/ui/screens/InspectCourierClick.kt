/*
 * Click handler that opens a courier for inspection by storing it in the shared inspectingAccount
 * state.
 */
package com.example.ui.screens

import androidx.compose.runtime.MutableState
import com.example.api.AdminCourier

internal class InspectCourierClick(
    private val courier: AdminCourier,
    private val inspectingAccount: MutableState<AdminCourier?>,
) : () -> Unit {
    override fun invoke() {
        inspectingAccount.value = courier
    }
}
