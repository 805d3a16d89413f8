/*
 * Builds a localized registration or courier certification message and opens it in WhatsApp
 * through a view intent carrying the text as a link parameter. The two public senders only
 * assemble text; both pass it to open, which encodes it, starts the activity and shows a localized
 * toast if that fails. Every label goes through localize, so the lang code decides the language of
 * the whole message.
 */
package com.example.util

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.widget.Toast

/**
 * Opens WhatsApp with a prefilled, localized registration or courier
 * certification message addressed to the team's number.
 */
object WhatsAppRegistration {
    /**
     * Put unformatted into the chat link built in open, so it has no spaces or punctuation.
     */
    const val NUMBER = "213555000000"
    // Same number, formatted for display only.
    const val NUMBER_DISPLAY = "0555 00 00 00"

    /**
     * Localized message body: applicant details and a bulleted list of the
     * attached documents.
     */
    fun courierCertificationMessage(
        fullName: String,
        phone: String,
        vehicleLabel: String,
        documents: List<String>,
        lang: String
    ): String = buildString {
        // Each header line is followed by "name: value" lines; the trimEnd after the block drops
        // the newline left by the last bullet, so the text ends on the final document name, or on
        // the attachments header when documents is empty.
        append(localize(lang, "Delivro courier certification", "Certification livreur Delivro", "اعتماد موصّل Delivro")).append("\n")
        append(localize(lang, "Full name", "Nom complet", "الاسم الكامل")).append(": ").append(fullName).append("\n")
        append(localize(lang, "Phone", "Téléphone", "الهاتف")).append(": ").append(phone).append("\n")
        append(localize(lang, "Vehicle", "Véhicule", "المركبة")).append(": ").append(vehicleLabel).append("\n\n")
        append(localize(lang, "📎 Documents attached:", "📎 Documents joints :", "📎 الوثائق المرفقة:")).append("\n")
        documents.forEach { append("• ").append(it).append("\n") }
    }.trimEnd()

    /**
     * Only composes the certification text and hands it to open, which handles the failure toast.
     */
    fun sendCourierDocuments(
        context: Context,
        fullName: String,
        phone: String,
        vehicleLabel: String,
        documents: List<String>,
        lang: String
    ) = open(context, courierCertificationMessage(fullName, phone, vehicleLabel, documents, lang), lang)

    fun send(context: Context, role: String, fullName: String, idNumber: String, phone: String, lang: String) {
        // The comparison is exact and case-sensitive, so any role other than "SENDER", including
        // "sender", is labelled as courier.
        val roleLabel = if (role == "SENDER")
            localize(lang, "Sender", "Expéditeur", "مُرسِل")
        else
            localize(lang, "Courier", "Coursier", "موصّل")

        val msg = buildString {
            append(localize(lang, "New Delivro registration", "Nouvelle inscription Delivro", "تسجيل جديد في Delivro")).append("\n")
            append(localize(lang, "Role", "Rôle", "الدور")).append(": ").append(roleLabel).append("\n")
            append(localize(lang, "Full name", "Nom complet", "الاسم الكامل")).append(": ").append(fullName).append("\n")
            append(localize(lang, "ID number", "N° pièce d'identité", "رقم الهوية")).append(": ").append(idNumber).append("\n")
            append(localize(lang, "Phone", "Téléphone", "الهاتف")).append(": ").append(phone).append("\n\n")
            append(
                localize(
                    lang,
                    "📎 Please attach a photo of your ID card.",
                    "📎 Merci de joindre une photo de votre pièce d'identité.",
                    "📎 يرجى إرفاق صورة لبطاقة هويتك."
                )
            )
        }
        open(context, msg, lang)
    }

    private fun open(context: Context, msg: String, lang: String) {
        // Uri.encode percent-encodes newlines, emoji and Arabic text, so the whole message travels
        // as a single query value.
        val url = "https://wa.me/$NUMBER?text=" + Uri.encode(msg)
        // Any exception from startActivity, such as no app able to handle the link, ends in a long
        // toast instead of a crash.
        try {
            context.startActivity(
                Intent(Intent.ACTION_VIEW, Uri.parse(url))
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            )
        } catch (_: Exception) {
            Toast.makeText(
                context,
                localize(lang, "Couldn't open WhatsApp.", "Impossible d'ouvrir WhatsApp.", "تعذر فتح واتساب."),
                Toast.LENGTH_LONG
            ).show()
        }
    }

    /**
     * Only the exact codes "fr" and "ar" select a translation; anything else, including "FR" or an
     * empty code, falls back to English.
     */
    private fun localize(lang: String, en: String, fr: String, ar: String): String =
        when (lang) {
            "fr" -> fr
            "ar" -> ar
            else -> en
        }
}
