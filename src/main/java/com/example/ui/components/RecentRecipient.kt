/*
 * A name and phone number pair, compared by value as a data class.
 */
package com.example.ui.components

data class RecentRecipient(val name: String, val phone: String)
