/*
 * Pairs a text label with a numeric value for one chart bar.
 */
package com.example.ui.screens

data class ChartBarData(val label: String, val value: Double)
