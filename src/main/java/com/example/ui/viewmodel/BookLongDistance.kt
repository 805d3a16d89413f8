/*
 * Sends a long-distance booking to the server and turns the returned Result into view-model state.
 * A success fans out into several things: cached codes, info and tracking link keyed by the server
 * id, a local request row, cleared form fields, receipt state, and an alert that is stored and
 * emitted. A failure becomes an LdError, which can also reload the rappel or record a courier
 * role. ldBookingBusy is reset after both branches.
 */
package com.example.ui.viewmodel

import com.example.api.LdBookingInput
import com.example.api.LdError
import com.example.api.LongDistanceApi
import com.example.api.getLdError
import com.example.data.model.NotificationAlert
import com.example.ui.components.Translations
import kotlinx.coroutines.flow.update

// Books a long-distance delivery on the server. On success the booking is saved locally and
// announced; a failure is recorded in ldBookingError. The busy flag is cleared at the end.
suspend fun DeliveryViewModel.bookLongDistance(input: LdBookingInput, controller: LdRappelController, price: Double) {
    // res is a Result, so exactly one of the two blocks below runs.
    val res = LongDistanceApi.book(input)
    res.onSuccess { booked ->
        // Success: drop the client ref and reset the rappel, cache the codes/info/tracking link,
        // and insert the local row.
        ldClientRef = null
        controller.reset()
        // Remember the sender for the next booking.
        saveSenderProfile()
        ldKeepCodes(booked.id, booked.codes)
        ldKeepInfo(booked.id, booked.info)
        keepTrackLink(booked.id, booked.trackLink)
        markSenderBookings(listOf(booked.id))
        // The receipt and the alert message show this local row id, not the server id.
        val localId = repository.insertRequest(ldLocalRequest(input, booked))
        // Clear the recipient and COD inputs, and the form's code and price fields.
        recipientNameInput.value = ""
        recipientPhoneInput.value = ""
        codAmountInput.value = ""
        ldForm.update { it.copy(pickupPin = "", entryPin = "", price = null, relayPrice = null) }
        // Receipt state for the booking just made.
        lastBookedId.value = localId
        // Falls back to the two addresses when the server sent no info or no route; for example,
        // "Quai 1" and "Gare" give "Quai 1 → Gare".
        val route = booked.info?.route(language()) ?: (input.pickupAddress + " → " + input.dropoffAddress)
        ldJustBooked.value = DeliveryViewModel.LdJustBooked(
            localId, booked.id, booked.codes, route,
            input.recipientPhone, input.senderName,
        )
        val alert = NotificationAlert(
            title = "🚗 " + Translations.get("ld_booked_title", language()),
            message = String.format(Translations.get("ld_booked_body", language()), localId, route),
            type = "CONFIRMED",
        )
        repository.insertNotification(alert)
        _latestAlert.emit(alert)
    }
    // Record the failure. Missing or outdated terms reload the rappel with the price.
    res.exceptionOrNull()?.let { err ->
        val lde = getLdError(err)
        ldBookingError.value = lde
        if (lde.kind == LdError.Kind.TERMS_REQUIRED || lde.kind == LdError.Kind.TERMS_OUTDATED) controller.load(price, language())
        // The server says this login is a courier: note that role.
        if (lde.kind == LdError.Kind.ROLE_LIVREUR) noteServerRole("COURIER")
    }
    ldBookingBusy.value = false
}
