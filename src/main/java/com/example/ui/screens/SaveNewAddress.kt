/*
 * Saves the entered address with the current coordinates, if any. On success it reloads the saved
 * list and closes the dialog.
 */
package com.example.ui.screens

import androidx.compose.runtime.MutableState
import com.example.api.GrowthApi
import com.example.api.SavedAddressItem

internal suspend fun saveNewAddress(
    phone: String, newLabel: MutableState<String>, newAddress: MutableState<String>,
    myLoc: MutableState<Pair<Double,Double>?>,
    savedAddresses: MutableState<List<SavedAddressItem>>, selectedAddrIdx: MutableState<Int>,
    showAddAddrDialog: MutableState<Boolean>, saving: MutableState<Boolean>
) {
    // Only the address text is trimmed. Both coordinates are null when no location is known.
    GrowthApi.saveAddress(phone, newLabel.value, newAddress.value.trim(),
        myLoc.value?.first, myLoc.value?.second)
        .onSuccess {
            // If the reload fails, the list and selection keep their old values, but the dialog
            // still closes.
            GrowthApi.listAddresses(phone).onSuccess { list ->
                savedAddresses.value = list
                selectedAddrIdx.value = 0
            }
            showAddAddrDialog.value = false
        }
    // This runs after success or failure, so saving is always cleared. On failure the dialog stays
    // open.
    saving.value = false
}
