/*
 * Where the long-distance terms reminder stands: not asked, loading, shown (Ready), or
 * unavailable, with whether a retry may help and the server's detail.
 */
package com.example.ui.viewmodel

import com.example.api.LdRappel

sealed class LdRappelState {
    object Idle : LdRappelState()
    object Loading : LdRappelState()
    data class Ready(val rappel: LdRappel) : LdRappelState()
    data class Unavailable(val retriable: Boolean, val detail: String?) : LdRappelState()
}
