/*
 * Carries a proof number, a code with its lifetime, a prefilled message and a link.
 */
package com.example.pairing

class WhatsAppProof(
    val number: String,
    val display: String,
    val code: String,
    val codeExpiresInS: Int,
    val text: String,          // message pré-rempli
    val url: String,
)
