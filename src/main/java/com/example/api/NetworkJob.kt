package com.example.api

/**
 * Cours du réseau de livreurs : expéditeur, destinataire, adresses, prix et
 * informations de négociation, de grand voyage et de commission.
 */
data class NetworkJob(
    val id: Long,
    val senderName: String,
    val recipientName: String,
    val recipientPhone: String,
    val pickup: String,
    val dropoff: String,
    val parcelType: String,
    val price: Double,
    val senderRating: Double? = null,
    val senderBadge: String? = null,
    // ── Date de création de la course, en ms (0 par défaut).
    val createdAtMs: Long = 0,
    // ── Coordonnées du départ et de l'arrivée, quand elles sont connues.
    val pickupLat: Double? = null,
    val pickupLng: Double? = null,
    val dropoffLat: Double? = null,
    val dropoffLng: Double? = null,
    val codAmount: Double? = null,
    val reference: String? = null,
    // ── Négociation du prix : « FIXED » par défaut, « OFFERS » quand les
    // livreurs peuvent faire des offres.
    val pricingMode: String = "FIXED",
    val offerMax: Double? = null,
    val offerSteps: List<Int> = emptyList(),
    val myOffer: MyOffer? = null,
    // ── Grand voyage : `longDistance` ≠ null ⇒ ce cours EST un tel trajet
    // (cf. [LdInfo]). `null` ⇒ livraison classique.
    val longDistance: LdInfo? = null,
    // ── Distance jusqu'au départ, en km ; `null` si inconnue.
    val kmToPickup: Double? = null,
    // ── Statut du cours, « PENDING » par défaut.
    val status: String = "PENDING",
    // ── Lien vers le trajet-miroir (feed), s'il existe.
    val feedTripId: Long? = null,
    // ── Ta commission sur cette course, si elle est connue.
    val commission: CourierCommission? = null,
    // ── Extras de livraison.
    val extras: DeliveryExtras = DeliveryExtras()
) {
    /** Vrai quand le prix est ouvert aux offres des livreurs (mode « OFFERS »). */
    val negotiable: Boolean get() = pricingMode == "OFFERS"
    /** Vrai quand ce cours est un trajet grand voyage. */
    val isLongDistance: Boolean get() = longDistance != null
}
