/*
 * Sets the COURIER role when the view model has no active role; an already chosen role is never
 * replaced.
 */
package com.example

import com.example.ui.viewmodel.DeliveryViewModel

/**
 * With no role chosen yet, picks the role this build is fixed to.
 */
internal suspend fun mainActivityRoleChoice(
    viewModel: DeliveryViewModel,
) {
    if (viewModel.activeRole.value == null) {
        when ("courier") {
            "user" -> viewModel.chooseRole("SENDER")
            "courier" -> viewModel.chooseRole("COURIER")
        }
    }
}
