/*
 * Labels of the history status filters (HistoryFilter.labelKey), in English, French and Arabic.
 */
package com.example.ui.components

object HistoryTexts {
    val dict: Map<String, Map<String, String>> = mapOf(
        "history_filter_all" to t3("All", "Tout", "الكل"),
        "history_filter_delivered" to t3("Delivered", "Livrées", "المُسلَّمة"),
        "history_filter_cancelled" to t3("Cancelled", "Annulées", "المُلغاة"),
    )
}
