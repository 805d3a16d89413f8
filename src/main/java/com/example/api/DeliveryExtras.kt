/*
 * Free-form recipient and pickup details a delivery payload carries under "extras", as text.
 */
package com.example.api

import org.json.JSONObject

data class DeliveryExtras(val values: Map<String, String> = emptyMap()) {
    companion object {
        /** The non-blank entries of the payload's "extras" object; empty when there is none. */
        fun parse(o: JSONObject): DeliveryExtras {
            val e = o.optJSONObject("extras") ?: return DeliveryExtras()
            val map = e.keys().asSequence()
                .mapNotNull { k -> e.optString(k).takeIf { it.isNotBlank() && it != "null" }?.let { k to it } }
                .toMap()
            return DeliveryExtras(map)
        }
    }
}
