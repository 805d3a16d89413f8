/*
 * The tabs of the courier workspace, in the order the tab bar shows them.
 */
package com.example.ui.components.courier

enum class CourierTab { JOBS, ACTIVE, ACCOUNT }
