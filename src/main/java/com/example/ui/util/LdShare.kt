/*
 * Builds parcel notifications for the recipient and hands them to WhatsApp, SMS or the system
 * share sheet. waNumber and sms both go through asciiDigits, so Eastern Arabic digits in a phone
 * field are accepted. whatsApp and sms each fall back to any when no app handles their intent. any
 * swallows its own failure, so none of these senders throws.
 */
package com.example.ui.util

import android.content.Context
import android.content.Intent
import android.net.Uri

object LdShare {
    /** Normalise un numéro en indicatif intl sans '+' (ex: +213 551→ 213551). */
    fun waNumber(phone: String): String {
        val raw = asciiDigits(phone).filter { it in '0'..'9' }
        // Branch order matters: "00213" must be tested before "213", and a ten-digit number
        // starting with 0 before the bare nine-digit case. For example, a ten-digit 0551… becomes
        // 213551…, and anything else passes through unchanged.
        return when {
            raw.startsWith("00213") -> raw.removePrefix("00") // 00213 international dial prefix
            raw.startsWith("213") -> raw // already has country code
            raw.startsWith("0") && raw.length == 10 -> "213" + raw.drop(1) // local 10 digits
            raw.length == 9 -> "213$raw" // raw 9 digits, assume local algeria mobile
            else -> raw // forward as-is
        }
    }

    /**
     * Message envoyé au DESTINATAIRE avec le numéro de commande, le trajet et le code de
     * livraison, en arabe, en anglais ou (par défaut) en français.
     */
    fun recipientMessage(lang: String, orderNo: Long, route: String, deliveryCode: String, senderName: String): String {
        // A blank sender name drops the "from …" clause. Any lang other than "ar" or "en" gets the
        // French text, and every variant ends on the same signature line with no trailing newline.
        val who = senderName.takeIf { it.isNotBlank() }
        return when (lang) {
            "ar" -> buildString {
                append("📦 طردك Delivro رقم #$orderNo ($route) في الطريق إليك")
                if (who != null) append(" من $who")
                append(".\n")
                append("🔐 رمز التسليم: $deliveryCode\n")
                append("لا تعطِ هذا الرمز للموصّل إلا عند استلام الطرد بين يديك.\n")
                append("Delivro by NORTHWIND — 0555 00 00 00")
            }
            "en" -> buildString {
                append("📦 Your Delivro parcel #$orderNo ($route) is on its way")
                if (who != null) append(" from $who")
                append(".\n")
                append("🔐 Delivery code: $deliveryCode\n")
                append("Only give this code to the courier once the parcel is in your hands.\n")
                append("Delivro by NORTHWIND — 0555 00 00 00")
            }
            else -> buildString {
                append("📦 Votre colis Delivro n° $orderNo ($route) est en route")
                if (who != null) append(" de la part de $who")
                append(".\n")
                append("🔐 Code de livraison : $deliveryCode\n")
                append("Ne donnez ce code au livreur qu'une fois le colis entre vos mains.\n")
                append("Delivro by NORTHWIND — 0555 00 00 00")
            }
        }
    }

    /** Ouvre WhatsApp via wa.me deep link. Si WhatsApp indisponible, retombe sur un partage générique. */
    fun whatsApp(context: Context, phone: String, text: String) {
        val num = waNumber(phone)
        // The text is percent-encoded so that newlines, emoji and ampersands survive inside the
        // query parameter.
        val uri = Uri.parse("https://wa.me/$num?text=${Uri.encode(text)}")
        try {
            // FLAG_ACTIVITY_NEW_TASK lets this start from a context that is not an Activity.
            // Catching Throwable also covers the case where no app can handle the intent.
            context.startActivity(
                Intent(Intent.ACTION_VIEW, uri).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            )
        } catch (_: Throwable) {
            any(context, text)
        }
    }

    /** SMS via ACTION_SENDTO smsto:, avec repli sur un partage générique. */
    fun sms(context: Context, phone: String, text: String) {
        // Unlike waNumber, this keeps '+' signs and does no country-code rewriting.
        val num = asciiDigits(phone).filter { it.isDigit() || it == '+' }
        val uri = Uri.parse("smsto:$num")
        try {
            context.startActivity(
                Intent(Intent.ACTION_SENDTO, uri)
                    .putExtra("sms_body", text)
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            )
        } catch (_: Throwable) {
            any(context, text)
        }
    }

    /** Picker de partage générique (sans numéro cible). */
    fun any(context: Context, text: String) {
        try {
            val send = Intent(Intent.ACTION_SEND)
                .setType("text/plain")
                .putExtra(Intent.EXTRA_TEXT, text)
            context.startActivity(
                Intent.createChooser(send, null).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            )
        } catch (_: Throwable) {
            // aucun handler — ignoré silencieusement
        }
    }
}
