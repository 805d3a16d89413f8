/*
 * A labelled latitude and longitude pair, compared by value as a data class.
 */
package com.example.ui.components

data class RecentPlace(val label: String, val lat: Double, val lng: Double)
