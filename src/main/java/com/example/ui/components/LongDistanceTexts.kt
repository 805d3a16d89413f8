/*
 * Long-distance texts: the trip label, the booking alert and the courier's departure and arrival
 * choices on the long-distance sheet, each passed through t3 in English, French and Arabic.
 */
package com.example.ui.components

object LongDistanceTexts {
    /**
     * ld_booked_body is filled by String.format with the local order id (a Long) and the route
     * text, in that order.
     */
    val dict: Map<String, Map<String, String>> = mapOf(
        "ld_title" to t3("Long distance", "Longue distance", "مسافة طويلة"),
        "ld_booked_title" to t3("Long-distance trip booked", "Trajet longue distance réservé", "تم حجز رحلة المسافة الطويلة"),
        "ld_booked_body" to t3(
            "Order #%1\$d (%2\$s) is booked. The courier will contact you before departure.",
            "La commande n°%1\$d (%2\$s) est réservée. Le livreur vous contactera avant le départ.",
            "تم حجز الطلب رقم %1\$d (%2\$s). سيتصل بك الموصّل قبل الانطلاق.",
        ),
        "ld_code_pickup" to t3("Pickup code: %s", "Code de retrait : %s", "رمز الاستلام: %s"),
        "ld_code_delivery" to t3("Delivery code for the recipient: %s", "Code de livraison du destinataire : %s", "رمز التسليم للمستلم: %s"),
        "ld_share_recipient" to t3("Send the code to the recipient", "Envoyer le code au destinataire", "إرسال الرمز إلى المستلم"),
        "c_ldr_departure" to t3("Departure", "Départ", "الانطلاق"),
        "c_ldr_arrival" to t3("Arrival", "Arrivée", "الوصول"),
        "c_ldr_btn_offer" to t3("Offer %s", "Proposer %s", "اقتراح %s"),
    )
}
