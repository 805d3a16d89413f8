/*
 * Sends a push campaign in a coroutine, using the audience as given and the trimmed title and
 * body, then reports either the number of devices reached or the error.
 */
package com.example.ui.screens

import androidx.compose.runtime.MutableState

import com.example.api.AdminApi

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal fun runPushCampaign(
    scope: CoroutineScope,
    token: String,
    pushAudience: MutableState<String>,
    pushTitle: MutableState<String>,
    pushBody: MutableState<String>,
    onMessage: (String) -> Unit,
    onError: (String) -> Unit,
    sendingPush: MutableState<Boolean>,
) {
    scope.launch {
        AdminApi.sendPushCampaign(
            token = token,
            audience = pushAudience.value,
            title = pushTitle.value.trim(),
            body = pushBody.value.trim(),
        ).onSuccess { n ->
            pushTitle.value = ""; pushBody.value = ""
            // The title and body are cleared only on success, so a failed send keeps the draft for
            // a retry.
            onMessage("Campagne Push envoyée ($n appareils) !")
        }.onFailure { e -> onError(e.message ?: "Erreur Push") }
        // Reset after either outcome; this function only clears sendingPush and never sets it to
        // true.
        sendingPush.value = false
    }
}
