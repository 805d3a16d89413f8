/*
 * What the long-distance reminder sheet leads to: sending an offer, or accepting the job.
 */
package com.example.ui.screens.courier

enum class RappelMode { OFFER, ACCEPT }
