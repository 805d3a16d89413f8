package com.example.api

/** Answer to a late referral code: the 4 cases the referral screen tells apart. */
sealed class ReferralAnswer {
    /** Code accepted; [credited] when the bonus is already paid. */
    data class Accepted(val referrerName: String?, val credited: Boolean, val message: String?) : ReferralAnswer()

    /** Code refused, with the server's reason if any. */
    data class Refused(val detail: String?) : ReferralAnswer()

    /** The server does not offer late referral codes. */
    object Unsupported : ReferralAnswer()

    /** No usable answer. */
    object NoAnswer : ReferralAnswer()
}
