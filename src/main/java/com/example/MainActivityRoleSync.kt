/*
 * Passes the destination's role to the view model whenever the shown destination changes.
 */
package com.example

import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect

import com.example.ui.navigation.Destination
import com.example.ui.viewmodel.DeliveryViewModel

/** Publishes the current route's role to the view model. */
@Composable
internal fun SyncRoleWithDestination(
    viewModel: DeliveryViewModel,
    currentDestination: Destination,
) {
    // Keyed on the destination, so recomposition alone doesn't repeat setRole.
    LaunchedEffect(currentDestination) {
        viewModel.setRole(currentDestination.role)
    }
}
