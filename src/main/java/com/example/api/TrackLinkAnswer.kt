package com.example.api

/** Réponse à une demande de lien de suivi client : les 4 cas à distinguer. */
sealed class TrackLinkAnswer {
    /** Lien obtenu. */
    data class Link(val url: String) : TrackLinkAnswer()

    /** Le serveur a répondu sans lien. */
    object NoAnswer : TrackLinkAnswer()

    /** Le serveur a refusé : [code] et, s'il y en a un, le [detail] renvoyé. */
    data class Refused(val code: Int, val detail: String?) : TrackLinkAnswer()

    /** Le serveur ne connaît pas cette demande. */
    object Unsupported : TrackLinkAnswer()
}
