/*
 * Holds history count and earnings, with commission and net defaulting to null.
 */
package com.example.ui.screens

data class HistoryTotals(val count: Int, val earned: Double, val commission: Double? = null, val net: Double? = null)
