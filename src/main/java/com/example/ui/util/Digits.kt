/*
 * Cleans typed amount text: asciiDigits maps digits to Latin, amountDigits keeps up to seven of
 * them, and amountToCollect parses that into a positive value or null.
 */
package com.example.ui.util

// ── Validation des montants ──────────────────────────────────────────────────
//
// Les montants ne doivent accepter que de vrais chiffres, y compris les chiffres
// arabes orientaux (٠٩). Le calcul final reste en chiffres latins, donc on convertit
// (≤ 7 chiffres par défaut).

/** Normalise les chiffres arabes orientaux (٠١٢٣...) en chiffres latins. */
fun asciiDigits(s: String): String = buildString(s.length) {
    for (ch in s) {
        append(
            when {
                // Each range holds ten consecutive digit characters, so '٣' minus '٠' is 3 and '0'
                // + 3 gives '3'.
                ch in '٠'..'٩' -> ('0' + (ch - '٠'))
                ch in '۰'..'۹' -> ('0' + (ch - '۰'))
                else -> ch
            }
        )
    }
}

@JvmName("asciiDigitsOf")
fun String.asciiDigits() = asciiDigits(this)

/** Garde uniquement les vrais chiffres, max [max] chiffres, en chiffres latins. */
fun amountDigits(s: String, max: Int = 7): String =
    asciiDigits(s).filter { it in '0'..'9' }.take(max)

// ── Conversion pour le calcul du COD ─────────────────────────────────────────

/** Montant à encaisser : total saisi ; `null` si vide, zéro ou non numérique. */
fun amountToCollect(input: String): Double? {
    // Extra digits are cut, so "12345678" parses as 1234567.0; input with no digits leaves an
    // empty string, which parses to null.
    val v = amountDigits(input).toDoubleOrNull()
    return if (v != null && v > 0) v else null
}
