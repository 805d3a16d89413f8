/*
 * Promo banner data whose background defaults to a fixed hex colour and whose actionRestoId is
 * optional.
 */
package com.example.api

data class PromoBannerItem(
    val id: Long,
    val title: String,
    val subtitle: String,
    val badge: String,
    val bgColor: String = "#21005D",
    val actionRestoId: String? = null,
)
