/*
 * Wraps openTab as a (CourierTab) -> Unit callback bound to the shared userPicked and
 * tab states.
 */
package com.example.ui.screens

import androidx.compose.runtime.MutableState

import com.example.ui.components.courier.CourierTab

internal class DriverTabsOpenTabRef(private val userPicked: MutableState<Boolean>, private val tab: MutableState<CourierTab>) : Function1<CourierTab, Unit> { override fun invoke(picked: CourierTab) { openTab(userPicked, tab, picked) } }
