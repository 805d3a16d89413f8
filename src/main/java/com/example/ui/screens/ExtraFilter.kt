/*
 * Optional multi-select filters, each tagged with the side that may offer it. SUSPENDED is the
 * only entry offered to both courier and sender.
 */
package com.example.ui.screens

/**
 * Filtres optionnels (multi-sélection). [forCourier] : proposé côté livreur ;
 * [forSender] : proposé côté expéditeur.
 */
internal enum class ExtraFilter(
    val label: String,
    val forCourier: Boolean,
    val forSender: Boolean
) {
    ONLINE("En ligne", true, false),
    ON_JOB("En course", true, false),
    OFFLINE("Hors ligne", true, false),
    NEVER("Jamais connecté", true, false),
    PENDING_VEHICLE("Véhicule en attente", true, false),
    BALANCE_DUE("Solde > 0", true, false),
    SUSPENDED("Bloqué/Suspendu", true, true),
    PUSH_PAUSED("Notifs en pause", true, false),
    /**
     * From here down the entries are sender-only, while those above SUSPENDED are courier-only.
     */
    COURIER_REQ("Demande livreur", false, true),
    VENTO("Vento", false, true),
    PAIRED("Jumelés", false, true),
    UNPAIRED("Non jumelés", false, true),
    HAS_BADGE("Avec badge", false, true)
}
