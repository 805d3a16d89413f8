package com.example.api

/** Champ `url` de la réponse de lien de suivi ; `null` quand aucun lien n'est fourni. */
data class TrackLinkField(
    val url: String?,
)
