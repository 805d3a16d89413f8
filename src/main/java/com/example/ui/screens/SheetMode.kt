/*
 * Sheet states that exclude each other, with NONE as the empty case.
 */
package com.example.ui.screens

internal enum class SheetMode { NONE, CITY_OFFER, LD_ACCEPT, LD_OFFER }
