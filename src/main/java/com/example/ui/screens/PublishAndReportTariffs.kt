/*
 * Publishes tariffs through the view model, then stores the success flag and a matching status
 * message in two Compose states for display.
 */
package com.example.ui.screens

suspend fun publishAndReportTariffs(
    viewModel: com.example.ui.viewmodel.DeliveryViewModel,
    token: String, parsedSettings: com.example.data.model.AdminSettings,
    tariffPublishOk: androidx.compose.runtime.MutableState<Boolean>,
    tariffPublishMsg: androidx.compose.runtime.MutableState<String>
) {
    val ok = viewModel.publishTariffs(token, parsedSettings)
    tariffPublishOk.value = ok
    // The message is chosen from the same ok value just stored, so both states always agree.
    tariffPublishMsg.value =
        if (ok) "✓ Published — all sender apps now use these tariffs."
        else "Publish failed — check the connection and try again."
}
