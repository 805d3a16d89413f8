/*
 * Reads the courier's commission from a delivery payload, with the keys of the admin delivery
 * list: `courier_commission` (or `commission_da`), `net_courier_da` and `price`, plus
 * `commission_label` and `commission_final`. Null when no commission amount is present.
 */
package com.example.api

import org.json.JSONObject

internal fun parseCourierCommission(o: JSONObject): CourierCommission? {
    fun num(k: String) = if (o.isNull(k)) null else o.optDouble(k).takeIf { !it.isNaN() }
    val amount = num("courier_commission") ?: num("commission_da") ?: return null
    return CourierCommission(
        amount = amount,
        label = o.optString("commission_label").takeIf { it.isNotBlank() && it != "null" },
        net = num("net_courier_da"),
        final = o.optBoolean("commission_final", false),
        price = num("price"),
    )
}
