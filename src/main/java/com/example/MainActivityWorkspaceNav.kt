/*
 * Navigates to the workspace destination that workspaceFor returns for the active role, unless it
 * is already shown or no workspace matches.
 */
package com.example

import androidx.compose.runtime.State
import androidx.navigation.NavGraph.Companion.findStartDestination
import androidx.navigation.NavHostController

import com.example.ui.navigation.Destination

/**
 * Moves a user with an active role to that role's workspace, and clears the
 * back-stack so system-back can't return to the screens before it.
 */
internal suspend fun mainActivityWorkspaceNav(
    currentDestination: Destination,
    navController: NavHostController,
    activeRoleState: State<String?>,
) {
    val active = workspaceFor(activeRoleState.value)
    if (active != null && currentDestination != active) {
        navController.navigate(active.route) {
            // Popping through the start destination, inclusive, empties the back stack;
            // launchSingleTop avoids a duplicate workspace entry on top.
            popUpTo(navController.graph.findStartDestination().id) { inclusive = true }
            launchSingleTop = true
        }
    }
}
