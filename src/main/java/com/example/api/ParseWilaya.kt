package com.example.api

import org.json.JSONObject

/** A wilaya object `{code, fr, ar, lat?, lng?}`; null when absent or without a code. */
internal fun parseWilaya(o: JSONObject?): Wilaya? {
    if (o == null || !o.has("code")) return null
    return Wilaya(
        code = o.optInt("code"),
        fr = o.optString("fr"),
        ar = o.optString("ar").takeIf { it != "null" }.orEmpty(),
        lat = if (o.isNull("lat")) null else o.optDouble("lat"),
        lng = if (o.isNull("lng")) null else o.optDouble("lng"),
    )
}
