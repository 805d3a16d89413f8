/*
 * Why a long-distance call failed, as the screens word it: missing or outdated terms, a number
 * that belongs to a courier, no network, or another refusal with the server's detail.
 */
package com.example.api

data class LdError(val kind: Kind, val detail: String?) {
    enum class Kind { TERMS_REQUIRED, TERMS_OUTDATED, ROLE_LIVREUR, NETWORK, REFUSED }

    companion object {
        /** The refusal's `code` names the kind; any other code is [Kind.REFUSED]. */
        fun of(refusal: ServerRefusal): LdError = LdError(
            Kind.entries.firstOrNull { it != Kind.NETWORK && it.name == refusal.code } ?: Kind.REFUSED,
            refusal.detail,
        )
    }
}

/** A long-distance failure carrying its decoded [error]. */
class LdException(val error: LdError) : Exception(error.detail ?: error.kind.name)

/** This failure as an [LdError]: decoded, offline, refused, or REFUSED with the message. */
val Throwable.ldError: LdError
    get() = when (this) {
        is LdException -> error
        is ApiOffline -> LdError(LdError.Kind.NETWORK, null)
        is ApiRefusal -> LdError.of(refusal)
        else -> LdError(LdError.Kind.REFUSED, message)
    }
