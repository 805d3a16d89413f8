/*
 * Supplies the paused-deliveries notice in English, French and Arabic, with separate title, body
 * and contact entries plus a refusal sentence that repeats all three.
 */
package com.example.ui.components

object TranslationsPause {
    /**
     * The Arabic entries use PHONE_AR instead of plain digits. Because PHONE_AR is a const val,
     * its value is inlined at compile time, so declaring it below dict does not leave the template
     * empty.
     */
    val dict: Map<String, Map<String, String>> = mapOf(
        "p173_title" to t3("Deliveries temporarily paused", "Livraisons momentanément suspendues", "التوصيل متوقف مؤقتاً"),
        "p173_body" to t3("You will not receive any jobs for now.", "Vous ne recevrez pas de courses pour le moment.", "لن تصلك أي طلبات في الوقت الحالي."),
        "p173_questions" to t3("Questions: 0555 12 34 56", "Questions : 0555 12 34 56", "للاستفسار: $PHONE_AR"),
        "p173_refusal" to t3(
            "Deliveries temporarily paused — you will not receive jobs for now. Questions: 0555 12 34 56",
            "Livraisons momentanément suspendues — vous ne recevrez pas de courses pour le moment. Questions : 0555 12 34 56",
            "التوصيل متوقف مؤقتاً — لن تصلك طلبات في الوقت الحالي. للاستفسار: $PHONE_AR",
        ),
    )

    // Left-to-right isolated number with non-breaking spaces, for use inside Arabic text
    private const val PHONE_AR = "\u20660555\u00a012\u00a034\u00a056\u2069"
}
