/*
 * Loads an LdRappel through the injected fetch function on the given scope and exposes the outcome
 * as a state flow, alongside a separate acceptance flag. load clears acceptance and sets Loading
 * before the fetch starts, and a failure becomes a named Unavailable state carrying a retriable
 * flag. Acceptance can only be switched on while the state is Ready, and ack yields a value only
 * when both conditions hold.
 */
package com.example.ui.viewmodel

import com.example.api.LdError
import com.example.api.LdException
import com.example.api.LdRappel
import com.example.api.LdTermsAck

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch

/**
 * Contrôleur du rappel : charge le rappel via `fetch` et garde l'état
 * ainsi que l'acquittement de l'utilisateur.
 *  - l'acquittement n'existe que lorsque [isReady] est vrai ;
 *  - l'échec est un état nommé ([LdRappelState.Unavailable]).
 */
class LdRappelController(
    private val scope: CoroutineScope,
    private val role: String,
    private val fetch: suspend (role: String, price: Double?, lang: String) -> Result<LdRappel>,
) {
    val state = MutableStateFlow<LdRappelState>(LdRappelState.Idle)

    val accepted = MutableStateFlow(false)

    /** The fetch under way: a new load cancels it, so an older rappel never lands after a newer one. */
    private var loading: Job? = null

    /** chargement du rappel pour un prix et une langue. */
    fun load(price: Double?, lang: String) {
        // Cleared first so that accepting an earlier rappel never carries over to the one being
        // loaded.
        accepted.value = false
        state.value = LdRappelState.Loading
        // The fetch runs inside scope, so load returns right away with the state still Loading.
        loading?.cancel()
        loading = scope.launch {
            fetch(role, price, lang)
                .onSuccess { state.value = LdRappelState.Ready(it) }
                .onFailure { e ->
                    val err = (e as? LdException)?.error
                    // sans erreur décodée ou sur erreur réseau, l'échec est
                    // réessayable ; les autres erreurs ne le sont pas.
                    val retriable = err == null || err.kind == LdError.Kind.NETWORK
                    // err?.detail is null whenever the failure is not an LdException.
                    state.value = LdRappelState.Unavailable(retriable, err?.detail)
                }
        }
    }

    /** coche / décoche de l'acquittement. */
    fun setAccepted(value: Boolean) {
        // l'acceptation n'a sens que sur un rappel présenté.
        accepted.value = value && state.value is LdRappelState.Ready
    }

    val isReady: Boolean get() = state.value is LdRappelState.Ready

    /** acquittement du rappel présenté et accepté, sinon null. */
    fun ack(): LdTermsAck? =
        (state.value as? LdRappelState.Ready)
            ?.takeIf { accepted.value }?.rappel?.ack()

    /** réinitialise l'état et l'acquittement. */
    fun reset() {
        accepted.value = false
        state.value = LdRappelState.Idle
    }
}
