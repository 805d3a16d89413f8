/*
 * The conditions the platform publishes with its tariffs (cancellation, credits, terms version,
 * strike limits), and the cleaning of a referral code as a courier types it at signup.
 */
package com.example.data.model

import com.example.ui.util.asciiDigits

data class AppConditions(
    val cancelFreeMin: Int = 0,
    val cancelLateFee: Double = 0.0,
    val welcomeCredit: Double = 0.0,
    val referralCredit: Double = 0.0,
    val termsVersion: Int = 0,
    val cancelLimit: Int = 0,
    val cancelPeriodDays: Int = 0,
    val blockHours: Int = 0,
) {
    companion object {
        /** Keeps Latin letters and digits (Arabic digits made Latin), in capitals, at most 12. */
        fun cleanReferrerInput(input: String): String =
            asciiDigits(input).uppercase().filter { it in 'A'..'Z' || it in '0'..'9' }.take(12)

        /** The code to send, or null when none was typed. */
        fun referrerToSend(input: String): String? = cleanReferrerInput(input).ifEmpty { null }
    }
}
