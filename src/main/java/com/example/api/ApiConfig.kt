/*
 * The one setting that names the backend. AdminApi.base(), FoodOrdersApi, GrowthApi and every
 * other API object build their URLs from ApiConfig.base; nothing else in the app holds a host.
 */
package com.example.api

object ApiConfig {
    /** System property read at start-up, e.g. `-Ddelivro.api.base=http://127.0.0.1:8080`. */
    const val PROPERTY = "delivro.api.base"

    /**
     * Origin of the API (`scheme://host:port`), kept without a trailing slash since every path
     * starts with `/api/`. Settable at run time; requests built afterwards use the new value.
     */
    @Volatile
    var base: String = System.getProperty(PROPERTY).orEmpty().trimEnd('/')
        set(value) { field = value.trimEnd('/') }
}
