/*
 * Five kinds, PRIMARY through TEXT, declared with no attached behavior.
 */
package com.example.ui.screens.sender

enum class SxKind { PRIMARY, SECONDARY, DANGER, WHATSAPP, TEXT }
