/*
 * Holds the late referral strings as a map from key to a per-language map with en, fr and ar
 * entries. Its keys are the ones ReferralLate passes to Translations.get, and several strings are
 * templates filled by String.format. Each key's placeholders must therefore match the arguments
 * its callers supply.
 */
package com.example.ui.components

// Textes du code de parrainage tardif, en/fr/ar :
object ReferralTexts {
    /**
     * Builds one key's entry and requires all three languages, so no string can be added without
     * each translation.
     */
    private fun t(en: String, fr: String, ar: String) = mapOf("en" to en, "fr" to fr, "ar" to ar)

    /**
     * referral_ok_pending and referral_ok_credited use positional %1$s then %2$d, which matches
     * the name-then-integer order in successText. referral_ok_plain takes only the name,
     * referral_late_body takes an integer and referral_late_until takes a string. Passing a
     * non-integer to a %d placeholder makes String.format throw IllegalFormatConversionException.
     */
    val dict = mapOf(
        "referral_late_title" to t("A courier invited you?", "Un livreur vous a invité ?", "هل دعاك موصّل؟"),
        "referral_late_body" to t(
            "Enter their code (under their QR code) or their phone number: they get %d DA of credit once you are approved.",
            "Saisissez son code (sous son QR code) ou son numéro de téléphone : il reçoit %d DA de crédit quand vous êtes validé.",
            "أدخل رمزه (تحت رمز QR الخاص به) أو رقم هاتفه: يحصل على رصيد %d دج عند اعتمادك."
        ),
        "referral_late_body_plain" to t(
            "Enter their code (under their QR code) or their phone number.",
            "Saisissez son code (sous son QR code) ou son numéro de téléphone.",
            "أدخل رمزه (تحت رمز QR الخاص به) أو رقم هاتفه."
        ),
        "referral_late_until" to t("Possible until %s.", "Possible jusqu'au %s.", "ممكن حتى %s."),
        "referral_late_input" to t("Code or phone number", "Code ou téléphone", "الرمز أو رقم الهاتف"),
        "referral_late_validate" to t("Validate", "Valider", "تأكيد"),
        "referral_late_sending" to t("Sending…", "Envoi…", "جارٍ الإرسال…"),
        "referral_ok_pending" to t("%1\$s will receive %2\$d DA once you are approved.", "%1\$s recevra %2\$d DA quand vous serez validé.", "سيحصل %1\$s على %2\$d دج عند اعتمادك."),
        "referral_ok_credited" to t("%1\$s received %2\$d DA. Thank you!", "%1\$s a reçu %2\$d DA. Merci !", "حصل %1\$s على %2\$d دج. شكراً!"),
        "referral_ok_plain" to t("%s is recorded as the courier who invited you.", "%s est enregistré comme le livreur qui vous a invité.", "تم تسجيل %s كالموصّل الذي دعاك."),
        "referral_ok_generic" to t("Recorded, thank you!", "Enregistré, merci !", "تم التسجيل، شكراً!"),
        "referral_err_empty" to t("Enter a code or a phone number.", "Saisissez un code ou un numéro de téléphone.", "أدخل رمزاً أو رقم هاتف."),
        "referral_err_refused" to t("Not accepted: check the code or the number.", "Refusé : vérifiez le code ou le numéro.", "مرفوض: تحقق من الرمز أو الرقم."),
        "referral_err_network" to t("Server unreachable: check your connection and try again.", "Serveur injoignable : vérifiez votre connexion et réessayez.", "تعذر الوصول إلى الخادم: تحقق من اتصالك وأعد المحاولة."),
        "referral_err_unsupported" to t("Not available yet: try again later.", "Pas encore disponible : réessayez plus tard.", "غير متاح بعد: أعد المحاولة لاحقاً."),
        "referral_done_close" to t("OK", "OK", "حسناً"),
    )
}
