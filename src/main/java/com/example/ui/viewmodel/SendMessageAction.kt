/*
 * Sends one chat line for a delivery, choosing the path by whether the stored request has a
 * backendId. Without one, the text is only inserted locally, and a client also gets a SYSTEM
 * warning in French, Arabic or English. With one, DeliveryChatApi.send posts it, and only a
 * successful send is stored, carrying the server message id. A DeliveryGoneException is passed to
 * deliveryGone, and any other failure inserts a localized not-sent notice instead of the text.
 */
package com.example.ui.viewmodel

import com.example.data.model.ChatMessage
import com.example.ui.components.Translations

private class SendMessageAction(
    private val text: String,
    private val viewModel: DeliveryViewModel,
    private val deliveryId: Long,
    private val senderRole: String,
) : suspend () -> Unit {
    override suspend operator fun invoke() {
        // Whitespace-only text also returns here, so nothing is sent or stored.
        if (text.isBlank()) return
        // A missing request also gives a null backendId and takes the local-only path.
        val request = viewModel.repository.getRequestById(deliveryId)
        val backendId = request?.backendId
        if (backendId == null) {
            // Pas d'identifiant serveur : ligne locale uniquement.
            val senderName = if (senderRole == "CLIENT")
                Translations.get("fx_a_sender_cap", viewModel.language()) else Translations.get("fx_a_courier_cap", viewModel.language())
            viewModel.repository.insertChatMessage(
                ChatMessage(deliveryId = deliveryId, senderRole = senderRole, senderName = senderName, text = text)
            )
            // Explication visible pour l'envoyeur, dans sa langue.
            if (senderRole != "CLIENT") return
            // Waits 600 ms after the user's line is inserted before adding the warning; the
            // language is read again after the wait.
            kotlinx.coroutines.delay(600)
            val lang = viewModel.language()
            viewModel.repository.insertChatMessage(ChatMessage(
                deliveryId = deliveryId,
                senderRole = "SYSTEM",
                senderName = "Parcelo",
                text = if (lang == "fr")
                    "⚠ Cette commande n'est pas sur le serveur Parcelo : aucun livreur ne la voit ni ne lit ce message. Annulez-la et commandez de nouveau quand le téléphone a du réseau."
                else if (lang == "ar")
                    "⚠ هذا الطلب ليس على خادم Parcelo: لا يراه أي موصّل ولا يقرأ هذه الرسالة. ألغه واطلب من جديد عندما يتوفر الاتصال."
                else
                    "⚠ This order is not on the Parcelo server: no courier sees it or reads this message. Cancel it and order again once the phone has a connection."))
            return
        }
        // The API role is SENDER for CLIENT and COURIER for any other senderRole.
        val role = if (senderRole == "CLIENT") "SENDER" else "COURIER"
        // Le nom du livreur vient de la commande.
        val displayName = if (senderRole == "CLIENT")
            // The request is non-null here because backendId was; a courier with no driverName
            // gets the generic courier label.
            Translations.get("fx_a_sender_cap", viewModel.language()) else request?.driverName ?: Translations.get("fx_a_courier_cap", viewModel.language())
        val sent = com.example.api.DeliveryChatApi.send(backendId, role, text).getOrElse { e ->
            // Commande disparue du serveur : le ViewModel s'en charge.
            if (e is com.example.api.DeliveryGoneException) {
                // The flag is true only when senderRole is exactly COURIER; the return leaves
                // invoke itself, so the text is never stored.
                viewModel.deliveryGone(request, senderRole == "COURIER")
                return
            }
            // Échec visible dans le fil, dans la même langue que le reste.
            viewModel.repository.insertChatMessage(ChatMessage(
                deliveryId = deliveryId,
                senderRole = "SYSTEM",
                senderName = "COMPOS",
                text = Translations.get("fx_chat_not_sent", viewModel.language())))
            return
        }
        // Reached only after a successful send; backendId holds the server's id for this message.
        viewModel.repository.insertChatMessage(ChatMessage(
            deliveryId = deliveryId,
            senderRole = senderRole,
            senderName = displayName,
            text = text,
            backendId = sent.id
        ))
    }
}

/** Runs one send of a chat line, as described at the top of this file. */
internal suspend fun DeliveryViewModel.sendChatLine(deliveryId: Long, text: String, senderRole: String) =
    SendMessageAction(text, this, deliveryId, senderRole)()
