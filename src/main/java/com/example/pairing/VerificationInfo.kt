/*
 * Holds one received pairing verification case: offered channels, expiry and lock state, and an
 * optional proof block.
 */
package com.example.pairing

class VerificationInfo(
    val pairingId: String,
    val reason: String,
    val checkCode: String,
    val vias: List<String>,
    val replaces: Boolean,
    val expiresInS: Int,
    val whatsapp: WhatsAppProof?,
    val oldDeviceNotified: Boolean,
    val oldDeviceLabel: String?,
    val composDisplay: String,
    val composUrl: String?,
    val locked: Boolean,
    val receivedAtMs: Long,
) {
    /**
     * Needs both the listed via and a non-null proof block.
     */
    val whatsappOffered: Boolean get() = "WHATSAPP" in vias && whatsapp != null
}
